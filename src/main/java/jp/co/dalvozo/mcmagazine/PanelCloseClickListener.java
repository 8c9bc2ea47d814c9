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
		// Closes the toolbar panel first; popupMenu is dismissed in every case.
		owner.toolbarHandler.showHelp();
		owner.popupMenu.dismiss();
	}
}
