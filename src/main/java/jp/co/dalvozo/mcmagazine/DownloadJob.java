package jp.co.dalvozo.mcmagazine;

class DownloadJob {

	final IssueDownloader owner;

	int id;
	DownloadRequest request;

	public DownloadJob(IssueDownloader downloader, int mode) {
		owner = downloader;
		// The constructor's mode argument becomes the job id.
		id = mode;
	}
}
