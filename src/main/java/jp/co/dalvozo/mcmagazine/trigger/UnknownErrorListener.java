/*
 * Dialog click handler that finishes MainActivity after an unrecognized viewer return code has
 * been shown.
 */
package jp.co.dalvozo.mcmagazine.trigger;

import android.content.DialogInterface;

class UnknownErrorListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	UnknownErrorListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.finish();
	}
}
