/*
 * Decides what follows once the issuelist download task ends, using the downloader's mode to pick
 * how a failure is reported.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * Result of the issuelist download: 0 goes on to parseIssueList. Any other result is reported by
 * mode, tagged "issuelist", and pending work is cleared.
 */
class IssueListTaskListener implements DownloadResultListener {

	final IssueDownloader owner;

	IssueListTaskListener(IssueDownloader downloader) {
		owner = downloader;
	}

	@Override
	public void onResult(Integer status) {
		switch (status) {
			case 0:
				owner.parseIssueList();
				break;

			default: {
				// Mode 1 posts the failure to the search listener; mode 2 calls errorCallback
				// directly on the current thread; any other mode reports nothing but still clears
				// pending work.
				switch (owner.mode) {
					case 1:
						if (owner.listener != null) {
							DownloadResultNotifier dispatcher = new DownloadResultNotifier(owner, "issuelist", 0,
									status, owner.listener);
							owner.uiHandler.postDelayed(dispatcher, 0);
						}
						break;

					case 2:
						if (owner.errorCallback != null) {
							owner.errorCallback.onValue(status);
						}
						break;
				}

				owner.clearPending();
			}
				break;
		}
		// Cleared on the success and failure paths alike.
		owner.currentTask = null;
	}
}
