/*
 * Animation listener that acts only when the animation ends, posting an OverlayFadeOutTask that
 * removes and releases the layout's text page view.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class OverlayFadeOutListener implements Animation.AnimationListener {
	final PageOverlayLayout owner;

	/**
	 * アニメーションの完了時に処理を行うクラスのインスタンスを生成します。
	 * @param layout 親のレイアウト
	 */
	OverlayFadeOutListener(PageOverlayLayout layout) {
		super();

		owner = layout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removal is posted to the view's queue rather than done inside the animation callback.
		owner.post(new OverlayFadeOutTask(this));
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
