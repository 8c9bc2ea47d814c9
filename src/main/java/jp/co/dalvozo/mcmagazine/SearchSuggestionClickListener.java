/*
 * Handles a spoken suggestion that is picked: it closes the speech dialog, puts the suggestion in
 * the search field and starts a search.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class SearchSuggestionClickListener implements AdapterView.OnItemClickListener {
	
	final SearchActivity activity;
	private final ArrayList results;
	
	SearchSuggestionClickListener(SearchActivity activity, ArrayList results) {
		this.activity = activity;
		this.results = results;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		
		SearchActivity.speechDialog.dismiss();
		
		activity.searchField.setText(results.get(position).toString());
		// The whole text is selected so that typing replaces the suggestion.
		activity.searchField.setSelection(0, results.get(position).toString().length());
		activity.startSearch();
	}
	
}
