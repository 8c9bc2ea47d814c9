package jp.co.dalvozo.mcmagazine;

import android.view.View;

class PanelOpenClickListener implements View.OnClickListener {
	final PageOverlayLayout owner;

	/**
	 * ツールバーを復帰するリスナを生成します。
	 * @param layout 親のビュー
	 */
	PanelOpenClickListener(PageOverlayLayout layout) {
		super();

		owner = layout;
	}

	@Override
	public void onClick(View v) {
		// Shows the About screen first, then dismisses popupMenu.
		owner.toolbarHandler.showAbout();
		owner.popupMenu.dismiss();
	}
}
