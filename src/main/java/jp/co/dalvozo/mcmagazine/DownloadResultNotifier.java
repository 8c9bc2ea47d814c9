/*
 * Carries one download outcome from a task callback to the UI thread. Its values, including the
 * listener, are captured at construction, so an already-posted notifier is unaffected by later
 * changes to the owner's listener.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * When run, passes its stored name, priority and result to onDownloadFinished. The result handlers
 * post it to owner.uiHandler.
 */
class DownloadResultNotifier implements Runnable {

	final IssueDownloader owner;

	/**
	 * These defaults are always overwritten by the only constructor.
	 */
	private String name = "";
	private int priority = 0;
	private int result = 0;
	private SearchListener listener = null;

	DownloadResultNotifier(IssueDownloader downloader, String name, int priority, int result,
			SearchListener listener) {
		owner = downloader;
		this.name = name;
		this.priority = priority;
		this.result = result;
		this.listener = listener;
	}

	@Override
	public void run() {
		// With a null listener, running it does nothing.
		if (listener != null) {
			listener.onDownloadFinished(name, priority, result);
		}
	}
}
