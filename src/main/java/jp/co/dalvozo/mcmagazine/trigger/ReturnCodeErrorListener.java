/*
 * Dialog click handler that finishes MainActivity after a return code from the viewer has been
 * shown.
 */
package jp.co.dalvozo.mcmagazine.trigger;

import android.content.DialogInterface;

class ReturnCodeErrorListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	ReturnCodeErrorListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.finish();
	}
}
