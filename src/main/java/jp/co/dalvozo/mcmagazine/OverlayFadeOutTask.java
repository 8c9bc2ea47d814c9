/*
 * Removes textPageView from the layout, releases it and clears the field; the null check makes a
 * later run do nothing.
 */
package jp.co.dalvozo.mcmagazine;

class OverlayFadeOutTask implements Runnable {
	final OverlayFadeOutListener owner;

	/**
	 * 消去アニメーションの終了時に実行するクラスのインスタンスを生成します。
	 * @param listener アニメーションリスナー
	 */
	OverlayFadeOutTask(OverlayFadeOutListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		if (owner.owner.textPageView != null) {
			owner.owner.removeView(owner.owner.textPageView);
			owner.owner.textPageView.release();
			owner.owner.textPageView = null;
		}
	}
}
