package jp.co.dalvozo.mcmagazine;

class DownloadJob {

	final IssueDownloader owner;

	int id;
	DownloadRequest request;

	public DownloadJob(IssueDownloader downloader, int slotId) {
		owner = downloader;
		// The slot index becomes the job id.
		id = slotId;
	}
}
