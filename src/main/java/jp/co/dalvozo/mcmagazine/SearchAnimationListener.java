/*
 * Animation listener that closes the viewer through the callback of SearchActivity's shared app
 * instance when the animation ends; start and repeat do nothing.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class SearchAnimationListener implements Animation.AnimationListener {
	
	final SearchActivity activity;
	
	SearchAnimationListener(SearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		SearchActivity.appInstance.getViewerCallback().close();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
