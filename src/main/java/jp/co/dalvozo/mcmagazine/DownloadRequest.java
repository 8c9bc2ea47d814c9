package jp.co.dalvozo.mcmagazine;

class DownloadRequest {

	final IssueDownloader owner;

	SearchListener listener;
	int timeoutMs;
	boolean cancelled;
	boolean running;
	String url;
	String path;

	public DownloadRequest(IssueDownloader downloader, String u, String p) {
		owner = downloader;
		// The timeout defaults to 70 000 ms. A new request is neither cancelled nor running.
		timeoutMs = 70 * 1000;
		cancelled = false;
		running = false;
		url = u;
		path = p;
	}
}
