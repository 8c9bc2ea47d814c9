/*
 * Success callback for one download request: it stores the item's hash, marks the tracked request
 * done at most once, then reports by mode. Mode 1 posts a DownloadResultNotifier with result 0 to
 * the item's listener and reports progress; mode 2 only reports progress; other modes report
 * nothing.
 */
package jp.co.dalvozo.mcmagazine;

class PageSelectAction implements SuccessListener {
	final IssueDownloader owner;
	private final DownloadRequest item;

	/**
	 * ダウンロード完了を処理するリスナーのインスタンスを生成します。
	 * @param downloader 親のインスタンス
	 * @param oldItem 完了したダウンロード要求
	 */
	PageSelectAction(IssueDownloader downloader, DownloadRequest oldItem) {
		super();

		owner = downloader;
		item = oldItem;
	}

	@Override
	public void onSuccess() {
		owner.storeHash(item.url, item.hash);

		if (owner.itemIndex.containsKey(item.url)) {
			int processIndex = (Integer) owner.itemIndex.get(item.url);
			// cancelled serves as the done marker here, so a repeated success for the same URL
			// does not raise completedCount twice.
			if (!((DownloadRequest) owner.allItems.get(processIndex)).cancelled) {
				((DownloadRequest) owner.allItems.get(processIndex)).cancelled = true;
				++owner.completedCount;
			}
		}

		switch (owner.mode) {
		case 1:
			if (item.listener != null) {
				DownloadResultNotifier dispatcher = new DownloadResultNotifier(owner, item.url, item.priority, 0, item.listener);
				// A zero delay still delivers the listener call later on uiHandler's thread.
				owner.uiHandler.postDelayed(dispatcher, 0);
			}

			if (owner.itemCallback != null) {
				owner.itemCallback.onPageProgress(owner.getTotalCount(), owner.getCompletedCount(), item.url);
			}
			break;
		case 2:
			if (owner.itemCallback != null) {
				owner.itemCallback.onPageProgress(owner.getTotalCount(), owner.getCompletedCount(), item.url);
			}
			break;
		}
	}
}
