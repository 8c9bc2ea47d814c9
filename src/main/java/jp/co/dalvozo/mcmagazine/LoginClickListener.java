/*
 * Menu click handler that toggles the tweet timeline through the static navigator and then closes
 * the popup menu.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
	final PageOverlayLayout owner;

	/**
	 * ログインリスナーのインスタンスを生成します。
	 * @param menu ポップアップメニューの親
	 */
	LoginClickListener(PageOverlayLayout menu) {
		super();

		owner = menu;
	}

	@Override
	public void onClick(View v) {
		// Only when the timeline is not visible are the info popup and seek bar hidden before the
		// toggle.
		if (!BookpicBridge.isTweetTimelineVisible()) {
			owner.hideInfoPopup();
			owner.hideSeekBar();
		}

		PageOverlayLayout.navigator.toggleTweetTimeline();
		owner.popupMenu.dismiss();
	}
}
