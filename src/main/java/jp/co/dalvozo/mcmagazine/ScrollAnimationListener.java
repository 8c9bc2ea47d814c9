/*
 * Tracks a page scroll animation. At start it sets consumeTouch, shows the indicator and posts a
 * task that starts overlays; at end it clears the animation and posts ScrollEndTask, then
 * ScrollEndUpdateTask, which run in that order on the view's queue.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class ScrollAnimationListener implements Animation.AnimationListener {
	final PageView owner;

	/**
	 * スクロールアニメーションの終了状態を確認するリスナのインスタンスを生成します。
	 * @param view ページビュー
	 */
	ScrollAnimationListener(PageView view) {
		super();

		owner = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.clearAnimation();
		owner.post(new ScrollEndTask(this));
		owner.post(new ScrollEndUpdateTask(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		owner.consumeTouch = true;
		owner.showScrollIndicator();
		owner.post(new ScrollStartUpdateTask(this));
	}
}
