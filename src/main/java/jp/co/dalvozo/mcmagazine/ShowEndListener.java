/*
 * Animation listener on the video view's fade-and-zoom-in set: when the set ends it starts
 * playback on whatever fullPageView the layout holds at that moment; start and repeat do nothing.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class ShowEndListener implements Animation.AnimationListener
{
    final PageOverlayLayout pageLayout;

    ShowEndListener(PageOverlayLayout pageLayout)
    {
		super();
		
		this.pageLayout = pageLayout;
	}

	@Override
	public void onAnimationEnd(Animation anim)
	{
		//　ビデオ再生を開始
		pageLayout.fullPageView.play();
	}

	@Override
	public void onAnimationRepeat(Animation anim)
	{
		//　do nothing
	}

	@Override
	public void onAnimationStart(Animation anim)
	{
		//　do nothing
	}
}
