/*
 * Dialog button handler that clears the stored OAuth data through BookpicBridge.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	final LogoutClickListener owner;

	/**
	 * ログアウト確認ダイアログのボタン押下を受け付けるリスナのインスタンスを生成します。
	 * @param listener コールバックリスナー
	 */
	LogoutConfirmListener(LogoutClickListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which index is not checked, so any button press that reaches this listener triggers
		// the reset.
		BookpicBridge.resetOauthData();
	}
}
