package jp.co.dalvozo.mcmagazine;

import android.view.View;

class PanelCloseClickListener implements View.OnClickListener {
	final PageOverlayLayout owner;

	/**
	 * ツールバーを送出するリスナのインスタンスを生成します。
	 * @param layout 親のビュー
	 */
	PanelCloseClickListener(PageOverlayLayout layout) {
		super();

		owner = layout;
	}

	@Override
	public void onClick(View v) {
		// Shows the Help screen first, then dismisses popupMenu.
		owner.toolbarHandler.showHelp();
		owner.popupMenu.dismiss();
	}
}
