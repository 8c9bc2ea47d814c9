/*
 * Menu click handler that toggles the tweet layer through the static navigator and then dismisses
 * the popup menu.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;

class StaticPanelClickListener implements View.OnClickListener {
	final PageOverlayLayout owner;

	/**
	 * メニュー項目の押下を処理するインスタンスを生成します。
	 * @param menu ポップアップメニューの親要素
	 */
	StaticPanelClickListener(PageOverlayLayout menu) {
		super();

		owner = menu;
	}

	@Override
	public void onClick(View v) {
		PageOverlayLayout.navigator.toggleTweetLayer();
		owner.popupMenu.dismiss();
	}
}
