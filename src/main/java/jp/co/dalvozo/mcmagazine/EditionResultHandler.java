/*
 * Routes the status of an edition.xml download to the next step. Status 0 sends UI message 8193 in
 * modes 1 and 2, and does nothing more in other modes. Any other status except the special case
 * goes to the listener in mode 1 or to errorCallback in mode 2, then clearPending() runs.
 * currentTask ends null on every path.
 */
package jp.co.dalvozo.mcmagazine;

class EditionResultHandler implements DownloadResultListener {

	final IssueDownloader owner;

	EditionResultHandler(IssueDownloader downloader) {
		owner = downloader;
	}

	@Override
	public void onResult(Integer status) {
		switch (status) {
			// -20221 does not count as a failure. It sends message 8210 (fetch the file list) instead.
			case -20221:
				owner.sendUiMessage(8210);
				break;

			case 0: {
				switch (owner.mode) {
					case 1:
					case 2:
						owner.sendUiMessage(8193);
						owner.currentTask = null;
						
						break;
						
					default:
						owner.currentTask = null;
						break;
				}
			}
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
