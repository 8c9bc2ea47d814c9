/*
 * Background thread that builds the bitmap for the owning page's current state and then posts a
 * PendingScrollTask to finish the load on the view's thread. State 1 composes a thumbnail from
 * layerNames; state 2 composes tiles or the full page from pageNames. Any failure sets
 * reloadPending so a later load retries.
 */
package jp.co.dalvozo.mcmagazine;

class PageLoaderThread extends Thread {
	final PageView owner;

	/**
	 * ページのデータを読み込むクラスのインスタンスを生成します。
	 * @param view ページビュー
	 */
	PageLoaderThread(PageView view) {
		super();

		owner = view;
	}

	@Override
	public void run() {
		// ページ状態が 0 の場合は読み込みを行わない
		if (owner.getPageState() == 0) {
			// Completion is posted even when there is nothing to load, so the load cycle still
			// finishes.
			owner.post(new PendingScrollTask(this));
			return;
		}

		// recycle() を呼ぶ可能性があるので、bitmap の操作は排他制御する
		synchronized (PageView.lock) {
			// The state is read again under the lock, as it may differ from the earlier unlocked
			// check.
			int pageState = owner.getPageState();
			// A destroyed view gets no new bitmap but still receives the completion post below.
			if (!owner.destroyed) {
				switch (pageState) {
				case 1:
					// The old thumbnail is released and cleared before decoding, so an
					// OutOfMemoryError leaves the field null and a retry is flagged.
					owner.recycleIfUnused(owner.thumbBitmap);
					owner.thumbBitmap = null;
					try {
						owner.thumbBitmap = MagazineLibrary.getInstance().composeSpread(owner.layerNames, 1.0f);
					} catch (OutOfMemoryError oomex) {
						if (owner.memoryListener != null) {
							owner.memoryListener.onLowMemory();
						}
					}
					if (owner.thumbBitmap == null) {
						// 読み込みに失敗した場合は次回読み込みを行う
						owner.reloadPending = true;
					}
					break;
				case 2:
					// With needsPageData, tile composition decides success: no pageBitmap or zero
					// tiles loaded flags a reload.
					if (owner.needsPageData) {
						int totalLoaded = 0;

						if (owner.tileSet != null) {
							totalLoaded = owner.composeTiles();
						}

						if (owner.pageBitmap == null || totalLoaded == 0) {
							owner.reloadPending = true;
						}
					} else {
						owner.recycleIfUnused(owner.pageBitmap);
						owner.pageBitmap = null;
						try {
							owner.pageBitmap = MagazineLibrary.getInstance().composeSpread(owner.pageNames, 1.0f);
						} catch (OutOfMemoryError oomex) {
							if (owner.memoryListener != null) {
								owner.memoryListener.onLowMemory();
							}
						}
						if (owner.pageBitmap == null) {
							owner.reloadPending = true;
						}
					}
					break;
				}
			}
		}

		owner.post(new PendingScrollTask(this));
	}
}
