package jp.co.dalvozo.mcmagazine;

class NoOpEditionSuccessListener implements SuccessListener {

	final IssueDownloader owner;

	NoOpEditionSuccessListener(IssueDownloader downloader) {
		owner = downloader;
	}

	/**
	 * Empty body, so this notification has no effect.
	 */
	@Override
	public void swipeLeft() {
	}
}
