/*
 * Removes infoPopup from the layout, releases it and clears the field; the null check makes a
 * repeated run do nothing.
 */
package jp.co.dalvozo.mcmagazine;

class PanelFadeOutTask implements Runnable {
	final PanelFadeOutListener owner;

	/**
	 * 消去アニメーションの終了時に実行するクラスのインスタンスを生成します。
	 * @param listener アニメーションリスナー
	 */
	PanelFadeOutTask(PanelFadeOutListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		// 情報ポップアップを画面から削除
		if (owner.owner.infoPopup != null) {
			owner.owner.removeView(owner.owner.infoPopup);
			owner.owner.infoPopup.release();
			owner.owner.infoPopup = null;
		}
	}
}
