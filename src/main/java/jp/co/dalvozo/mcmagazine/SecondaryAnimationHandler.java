/*
 * Animation listener for secondary animations, matching AnimationStartHandler: start locks input,
 * shows the scroll indicator and posts SecondaryAnimStartTask; end clears the animation and posts
 * SecondaryAnimEndTask, then SecondaryUpdateTask.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

/**
 * 二次動用アニメーションリスナクラス
 *
 */
class SecondaryAnimationHandler implements Animation.AnimationListener {
	/** オーナービュー */
	final PageViewer owner;

	/**
	 * コンストラクタ
	 *
	 * @param owner オーナービュー
	 */
	SecondaryAnimationHandler(PageViewer owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation$AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	public void onAnimationEnd(Animation animation) {
		owner.clearAnimation();
		
		// The end task is queued before the update task, so input is unlocked and any deferred
		// refresh is done before stopRegionViews runs.
		owner.post(new SecondaryAnimEndTask(this));
		owner.post(new SecondaryUpdateTask(this));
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
		owner.inputLocked = true;
		owner.showScrollIndicator();
		
		owner.post(new SecondaryAnimStartTask(this));
	}
}
