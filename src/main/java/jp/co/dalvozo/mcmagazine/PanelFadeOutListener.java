/*
 * Animation listener that posts a PanelFadeOutTask once the fade-out ends, so the info popup is
 * removed afterwards; start and repeat events do nothing.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class PanelFadeOutListener implements Animation.AnimationListener {
	final PageOverlayLayout owner;

	/**
	 * アニメーションの完了時に処理を行うクラスのインスタンスを生成します。
	 * @param layout 親のレイアウト
	 */
	PanelFadeOutListener(PageOverlayLayout layout) {
		super();

		owner = layout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.post(new PanelFadeOutTask(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// なにもしない
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// なにもしない
	}
}
