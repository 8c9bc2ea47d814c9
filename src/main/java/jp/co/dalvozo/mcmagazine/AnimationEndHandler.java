/*
 * Animation listener that, when an animation ends, posts the owning FloatWindowView's refreshTask
 * to run on the view's thread; start and repeat events do nothing.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class AnimationEndHandler implements Animation.AnimationListener {
	final FloatWindowView owner;

	AnimationEndHandler(FloatWindowView view) {
		owner = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.post(owner.refreshTask);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
