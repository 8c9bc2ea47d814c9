/*
 * Dialog button handler that finishes the table-of-contents activity.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.DialogInterface;

class TocDialogCloseListener implements DialogInterface.OnClickListener {
	
	final TableOfContentsActivity activity;

	TocDialogCloseListener(TableOfContentsActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	activity.finish();
    }
	
}
