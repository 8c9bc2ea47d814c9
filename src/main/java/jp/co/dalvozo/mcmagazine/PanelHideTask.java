/*
 * Removes seekBarPanel from the layout, hides its preview and clears the field; with no panel
 * present the task does nothing.
 */
package jp.co.dalvozo.mcmagazine;

class PanelHideTask implements Runnable {
	final PanelHideAnimationListener owner;

	/**
	 * 消去アニメーションの終了時に実行するクラスのインスタンスを生成します。
	 * @param listener アニメーションリスナー
	 */
	PanelHideTask(PanelHideAnimationListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		// シークバーを画面から削除
		if (owner.owner.seekBarPanel != null) {
			owner.owner.removeView(owner.owner.seekBarPanel);
			owner.owner.seekBarPanel.hidePreview();
			owner.owner.seekBarPanel = null;
		}
	}
}
