/*
 * Animation listener for the video view's zoom-out set: when the set finishes it posts an
 * OverlayRemoveTask built from this listener to the layout's queue, and ignores start and repeat.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class HideEndListener implements Animation.AnimationListener
{
    final PageOverlayLayout pageLayout;

    HideEndListener(PageOverlayLayout pageLayout)
    {
		super();
		
		this.pageLayout = pageLayout;
	}

	@Override
	public void onAnimationEnd(Animation anim)
	{
		pageLayout.post(new OverlayRemoveTask(this));
	}

	@Override
	public void onAnimationRepeat(Animation anim)
	{
		// do nothing
	}

	@Override
	public void onAnimationStart(Animation anim)
	{
		// do nothing
	}
}
