/*
 * Delivers a SearchTask's results list to its ListLoadedListener, if one is still set when the
 * posted runnable runs.
 */
package jp.co.dalvozo.mcmagazine;

class SearchTaskResultNotifier implements Runnable {
	
	final SearchTask task;
	
	SearchTaskResultNotifier(SearchTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if (task.resultHandler != null) {
			task.resultHandler.onListLoaded(task.results);
		}
	}
	
}
