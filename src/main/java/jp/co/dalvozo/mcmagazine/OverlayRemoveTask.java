/*
 * Removes the page layout's fullPageView, releases it and clears the field, reached through the
 * HideEndListener owner; does nothing when no view exists.
 */
package jp.co.dalvozo.mcmagazine;

class OverlayRemoveTask implements Runnable {
	final HideEndListener owner;

	/**
	 * パネル消去アニメーション終了メッセージを処理するクラスのインスタンスを生成します。
	 * @param listener アニメーションリスナー
	 */
	OverlayRemoveTask(HideEndListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		if (owner.pageLayout.fullPageView != null) {
			owner.pageLayout.removeView(owner.pageLayout.fullPageView);
			owner.pageLayout.fullPageView.release();
			owner.pageLayout.fullPageView = null;
		}
	}
}
