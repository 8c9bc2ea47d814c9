package jp.co.dalvozo.mcmagazine;

class NoOpIssueListSuccessListener implements SuccessListener {

	final IssueDownloader owner;

	NoOpIssueListSuccessListener(IssueDownloader downloader) {
		owner = downloader;
	}

	/**
	 * Empty body, so this notification has no effect.
	 */
	@Override
	public void swipeLeft() {
	}
}
