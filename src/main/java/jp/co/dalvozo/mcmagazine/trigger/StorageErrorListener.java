/*
 * Dialog click handler that finishes MainActivity after a cache directory setup failure has been
 * shown.
 */
package jp.co.dalvozo.mcmagazine.trigger;

import android.content.DialogInterface;

class StorageErrorListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	StorageErrorListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
