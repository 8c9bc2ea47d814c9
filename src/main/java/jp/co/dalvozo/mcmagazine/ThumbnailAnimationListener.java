/*
 * Animation listener for the thumbnail grid that closes the viewer through the callback of
 * ThumbnailGridActivity's shared app instance when the animation ends.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class ThumbnailAnimationListener implements Animation.AnimationListener {
	
	final ThumbnailGridActivity activity;
	
	ThumbnailAnimationListener(ThumbnailGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ThumbnailGridActivity.appInstance.getViewerCallback().close();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
