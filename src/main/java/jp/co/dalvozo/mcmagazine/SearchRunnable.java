/*
 * Runs a search off the UI thread. It uses findMatches when strings.xml exists in the content path
 * and searchBooks otherwise, stores the hits in activity.results, and then posts
 * SearchAdapterUpdater through the activity's handler.
 */
package jp.co.dalvozo.mcmagazine;

class SearchRunnable implements Runnable {
	
	final SearchActivity activity;
	
	SearchRunnable(SearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		if (FileUtils.exists(SearchActivity.appInstance.getContentPath(), "strings.xml")) {
			activity.results = SearchActivity.findMatches(activity.searchField.getText().toString());
		}
		else {
			activity.results = SearchActivity.searchBooks(activity.searchField.getText().toString());
		}
		
		activity.handler.post(new SearchAdapterUpdater(SearchRunnable.this));
	}
	
}
