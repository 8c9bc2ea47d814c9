/*
 * On success, asks the MagazineLibrary singleton to detect encryption under the settings' content
 * path.
 */
package jp.co.dalvozo.mcmagazine;

class PageTrackingCallback implements SuccessListener {

	final IssueDownloader owner;

	PageTrackingCallback(IssueDownloader downloader) {
		owner = downloader;
	}

	@Override
	public void onSuccess() {
		MagazineLibrary.getInstance().detectEncryption(
				IssueDownloader.settings.getContentPath());
	}
}
