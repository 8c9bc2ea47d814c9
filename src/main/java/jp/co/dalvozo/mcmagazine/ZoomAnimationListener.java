/*
 * Tracks a page zoom animation. At start it sets consumeTouch, shows the indicator and posts a
 * task that starts overlays; at end it clears the animation and posts ZoomEndTask, then
 * ZoomEndUpdateTask.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class ZoomAnimationListener implements Animation.AnimationListener {
	final PageView owner;

	/**
	 * ズームアニメーションの終了状態を確認するリスナのインスタンスを生成します。
	 * @param view ページビュー
	 */
	ZoomAnimationListener(PageView view) {
		super();

		owner = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.clearAnimation();
		owner.post(new ZoomEndTask(this));
		owner.post(new ZoomEndUpdateTask(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		owner.consumeTouch = true;
		owner.showScrollIndicator();
		owner.post(new ZoomStartUpdateTask(this));
	}
}
