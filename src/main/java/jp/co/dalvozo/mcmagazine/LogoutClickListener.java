/*
 * Menu click handler that asks for logout confirmation in a yes/no/cancel dialog and closes the
 * popup menu; LogoutConfirmListener does the reset.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;

import jp.co.dalvozo.ui.DisplayUtils;

class LogoutClickListener implements View.OnClickListener {
	final PageOverlayLayout owner;

	/**
	 * ログアウトリスナーのインスタンスを生成します。
	 * @param menu ポップアップメニューの親
	 */
	LogoutClickListener(PageOverlayLayout menu) {
		super();

		owner = menu;
	}

	@Override
	public void onClick(View v) {
		String message = owner.getResources().getString(StringRes.bp_alert_tweet_oauth_logout);
		DisplayUtils.showYesNoDialogWithCancel(owner.getContext(), message, new LogoutConfirmListener(this));
		// The menu is dismissed at once, without waiting for the dialog's answer.
		owner.popupMenu.dismiss();
	}
}
