package jp.co.dalvozo.mcmagazine;

/**
 * Result 0 does nothing beyond clearing currentTask. Any other result is reported according to the
 * viewer's mode, and pending work is cleared.
 */
class ResultHandler implements ResultListener2 {
	final IssueDownloader viewer;
	ResultHandler(IssueDownloader viewer) {
		this.viewer = viewer;
	}
	
	@Override
	public void onResult(Integer downloadResult) {
		// Unboxes the Integer, so a null result throws.
		switch(downloadResult)
		{
			case 0:
				break;
			default:
				switch(viewer.mode)
				{
					case 1:
						if(viewer.listener != null)
						{
							String info = IssueDownloader.settings.getSplashPortraitPath();
							DownloadResultNotifier rd = new DownloadResultNotifier(viewer, info, 0, downloadResult, viewer.listener);
							viewer.uiHandler.postDelayed(rd, 0);
						}
						break;
					case 2:
						if(viewer.errorCallback != null)
							viewer.errorCallback.onValue(downloadResult);
						break;
					default:
						break;
				}
				viewer.clearPending();
				break;
		}
		// Cleared for every result, so a new task can start.
		viewer.currentTask = null;
	}
}
