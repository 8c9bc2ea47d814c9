/*
 * Success listener whose onSuccess() has an empty body; it only stores the downloader.
 */
package jp.co.dalvozo.mcmagazine;

class NoOpProgressCallback implements SuccessListener {

	final IssueDownloader owner;

	NoOpProgressCallback(IssueDownloader downloader) {
		owner = downloader;
	}

	@Override
	public void onSuccess() {
	}
}
