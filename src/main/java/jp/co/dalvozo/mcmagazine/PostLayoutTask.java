/*
 * Runs after a page layout to refresh hotspot rects, then overlay positions, and the tweet layer
 * only while Bookpic is in use.
 */
package jp.co.dalvozo.mcmagazine;

class PostLayoutTask implements Runnable {
	final PageView owner;

	/**
	 * ページレイアウト完了通知用のインスタンスを生成します。
	 * @param view ページビュー
	 */
	PostLayoutTask(PageView view) {
		super();

		owner = view;
	}

	@Override
	public void run() {
		owner.updateHotspotRects();
		owner.updateOverlayPositions();
		if (BookpicBridge.isUsingBookpic()) {
			owner.updateTweetLayer();
		}
	}
}
