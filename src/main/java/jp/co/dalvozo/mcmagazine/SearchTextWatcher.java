/*
 * TextWatcher attached for SearchActivity whose three callbacks are all empty, so edits to the
 * search field cause no work. The activity reference is stored but never read here.
 */
package jp.co.dalvozo.mcmagazine;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the search field. Typing starts nothing: a search runs on Enter (SearchKeyListener) or
 * on a picked speech candidate.
 */
class SearchTextWatcher implements TextWatcher {

	final SearchActivity activity;

	SearchTextWatcher(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
