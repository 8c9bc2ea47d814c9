/*
 * Fades the scroll overlay from full to zero alpha over 200 ms, then hides it; the fade still
 * shows because a parent draws a hidden child that has an animation.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutRunnable implements Runnable {

	final ScrollOverlayView overlay;

	FadeOutRunnable(ScrollOverlayView view) {
		overlay = view;
	}

	@Override
	public void run() {
		overlay.clearAnimation();

		Animation anim = new AlphaAnimation(1, 0);
		anim.setDuration(200);
		overlay.startAnimation(anim);

		overlay.setVisibility(View.INVISIBLE);
	}
}
