/*
 * Run on the handler's thread after SearchRunnable finishes; it installs a new SearchResultAdapter
 * over the activity's results and then shows them.
 */
package jp.co.dalvozo.mcmagazine;

class SearchAdapterUpdater implements Runnable {
	
	final SearchRunnable task;
	
	SearchAdapterUpdater(SearchRunnable task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.activity.resultList.setAdapter(new SearchResultAdapter(task.activity, task.activity.getApplicationContext()));

		task.activity.showSearchResult();
	}
	
}
