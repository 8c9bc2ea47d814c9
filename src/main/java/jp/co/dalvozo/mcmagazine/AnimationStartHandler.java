package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

/**
 * 拡大縮小用アニメーションリスナクラス
 *
 */
class AnimationStartHandler implements Animation.AnimationListener {
	/** オーナービュー */
	final PageViewer owner;

	/**
	 * コンストラクタ
	 *
	 * @param owner オーナービュー
	 */
	AnimationStartHandler(PageViewer owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation$AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	public void onAnimationEnd(Animation animation) {
		owner.clearAnimation();
		
		// Both tasks run after this callback returns, in the order posted, so the end task runs
		// before the region views stop.
		owner.post(new AnimationEndTask(this));
		owner.post(new UpdateTask(this));
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation$AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	public void onAnimationRepeat(Animation animation) {}
	
	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation$AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	public void onAnimationStart(Animation animation) {
		// ズーム中は入力をロックしておく
		owner.inputLocked = true;
		// Paired with fadeScrollIndicator in AnimationEndTask, which also unlocks input.
		owner.showScrollIndicator();
		
		owner.post(new AnimStartTask(this));
	}
}
