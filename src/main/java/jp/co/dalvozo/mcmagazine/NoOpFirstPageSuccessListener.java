package jp.co.dalvozo.mcmagazine;

class NoOpFirstPageSuccessListener implements SuccessListener {

	final IssueDownloader owner;

	NoOpFirstPageSuccessListener(IssueDownloader downloader) {
		owner = downloader;
	}

	/**
	 * Empty body, so this notification has no effect.
	 */
	@Override
	public void swipeLeft() {
	}
}
