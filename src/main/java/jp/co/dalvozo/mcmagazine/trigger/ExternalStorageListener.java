/*
 * Dialog click handler that closes the owning MainActivity on any button press; used for external
 * storage state errors.
 */
package jp.co.dalvozo.mcmagazine.trigger;

import android.content.DialogInterface;

class ExternalStorageListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	ExternalStorageListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.finish();
	}
}
