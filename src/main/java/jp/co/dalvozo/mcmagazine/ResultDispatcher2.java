package jp.co.dalvozo.mcmagazine;

/**
 * When run, passes its stored name, flag and status to onDownloadFinished. The result handlers post it to
 * owner.uiHandler.
 */
class ResultDispatcher2 implements Runnable {

	final IssueDownloader owner;

	private String name = "";
	private int flag = 0;
	private int status = 0;
	private DownloadListener listener = null;

	ResultDispatcher2(IssueDownloader downloader, String name, int flag, int status,
			DownloadListener listener) {
		owner = downloader;
		this.name = name;
		this.flag = flag;
		this.status = status;
		this.listener = listener;
	}

	@Override
	public void run() {
		// With a null listener, running it does nothing.
		if (listener != null) {
			listener.onDownloadFinished(name, flag, status);
		}
	}
}
