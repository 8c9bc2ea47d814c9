/*
 * Handles a page download result. Status 0 moves on to loading the issue index. Any other status
 * is reported as an edition.xml failure to the listener in mode 1 or to errorCallback in mode 2,
 * and then pending work is cleared. currentTask is nulled on every path.
 */
package jp.co.dalvozo.mcmagazine;

class PageResultHandler implements DownloadResultListener {

	final IssueDownloader owner;

	PageResultHandler(IssueDownloader downloader) {
		owner = downloader;
	}

	@Override
	public void onResult(Integer status) {
		switch (status) {
			case 0:
				owner.loadIssueIndex();
				break;

			default: {
				switch (owner.mode) {
					case 1:
						if (owner.listener != null) {
							DownloadResultNotifier dispatcher = new DownloadResultNotifier(owner, "edition.xml", 0,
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
		owner.currentTask = null;
	}
}
