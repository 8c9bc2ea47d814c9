/*
 * Success listener whose onSuccess() has an empty body; it only stores the downloader.
 */
package jp.co.dalvozo.mcmagazine;

class NoOpCompleteCallback implements SuccessListener {

	final IssueDownloader owner;

	NoOpCompleteCallback(IssueDownloader downloader) {
		owner = downloader;
	}

	@Override
	public void onSuccess() {
	}
}
