/*
 * Routes the result of the mimetype download. Status 0 or -20221 sends UI message 4114 in mode 1
 * or 2, but only if checkLicense() passes. Any other status goes to the listener in mode 1 or to
 * errorCallback in mode 2, and pending work is cleared. currentTask is nulled on every path.
 */
package jp.co.dalvozo.mcmagazine;

class MimeTypeResultHandler implements DownloadResultListener {

	final IssueDownloader owner;

	MimeTypeResultHandler(IssueDownloader downloader) {
		owner = downloader;
	}

	@Override
	public void onResult(Integer errorCode) {
		switch (errorCode) {
			case -20221:
			case 0:
				if (owner.checkLicense()) {
					switch (owner.mode) {
						case 1:
							owner.sendUiMessage(4114);
							break;

						case 2:
							owner.sendUiMessage(4114);
					}
				}
				break;

			default: {
				switch (owner.mode) {
					case 1:
						if (owner.listener != null) {
							DownloadResultNotifier dispatcher = new DownloadResultNotifier(owner, "mimetype", 0,
									errorCode, owner.listener);
							owner.uiHandler.postDelayed(dispatcher, 0);
						}
						break;

					case 2:
						if (owner.errorCallback != null) {
							owner.errorCallback.onValue(errorCode);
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
