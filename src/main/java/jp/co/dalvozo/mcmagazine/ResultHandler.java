package jp.co.dalvozo.mcmagazine;

/**
 * Result 0 does nothing beyond clearing currentTask. Any other result is reported according to the
 * downloader's mode, and pending work is cleared.
 */
class ResultHandler implements DownloadResultListener {
	final IssueDownloader downloader;
	ResultHandler(IssueDownloader downloader) {
		this.downloader = downloader;
	}
	
	@Override
	public void onResult(Integer downloadResult) {
		// Unboxes the Integer, so a null result throws.
		switch(downloadResult)
		{
			case 0:
				break;
			default:
				switch(downloader.mode)
				{
					case 1:
						if(downloader.listener != null)
						{
							String fileList = IssueDownloader.settings.getFileListName();
							DownloadResultNotifier notifier = new DownloadResultNotifier(downloader, fileList, 0, downloadResult, downloader.listener);
							downloader.uiHandler.postDelayed(notifier, 0);
						}
						break;
					case 2:
						if(downloader.errorCallback != null)
							downloader.errorCallback.onValue(downloadResult);
						break;
					default:
						break;
				}
				downloader.clearPending();
				break;
		}
		// Cleared for every result, so a new task can start.
		downloader.currentTask = null;
	}
}
