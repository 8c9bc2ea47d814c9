package jp.co.dalvozo.mcmagazine;

class DownloadRequest {

	final IssueDownloader owner;

	SearchListener listener;
	int priority;
	boolean cancelled;
	boolean running;
	String url;
	String hash;

	public DownloadRequest(IssueDownloader downloader, String url, String hash) {
		owner = downloader;
		// The priority defaults to 70 000. A new request is neither cancelled nor running.
		priority = 70 * 1000;
		cancelled = false;
		running = false;
		this.url = url;
		this.hash = hash;
	}
}
