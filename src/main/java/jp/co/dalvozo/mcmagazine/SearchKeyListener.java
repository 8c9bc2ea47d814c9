/*
 * Starts a search when Enter is pressed in the search field.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
	
	final SearchActivity activity;
	
    SearchKeyListener(SearchActivity activity) {
    	this.activity = activity;
	}

    @Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
    	boolean handled = false;
		// Only the key-down event counts, so one press starts one search; key-up and all other
		// keys return false.
		if (event.getAction() == KeyEvent.ACTION_DOWN &&
			keyCode == KeyEvent.KEYCODE_ENTER) {
			
			activity.startSearch();
			
			handled = true;
		}
		
		return handled;
	}
	
}
