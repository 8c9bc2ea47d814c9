/*
 * Success listener whose onSuccess() has an empty body; it only stores the downloader.
 */
package jp.co.dalvozo.mcmagazine;

class NoOpCancelCallback implements SuccessListener {

	final IssueDownloader owner;

	NoOpCancelCallback(IssueDownloader downloader) {
		owner = downloader;
	}

	@Override
	public void onSuccess() {
	}
}
