/*
 * Dialog OK handler that clears the search screen and closes it through
 * SearchActivity.clearAndClose.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.DialogInterface;

class SearchDialogOkListener implements DialogInterface.OnClickListener {
	
	final SearchActivity activity;

	SearchDialogOkListener(SearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	activity.clearAndClose();
    }
	
}
