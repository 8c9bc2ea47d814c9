/*
 * Dialog button handler that hides the soft keyboard from the search field's window and then
 * toggles it, showing it implicitly.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class SoftInputToggleListener implements DialogInterface.OnClickListener {
	
	final SearchActivity activity;

	SoftInputToggleListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
    	// Called after the hide, so the toggle acts on the state the hide left.
    	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
}
