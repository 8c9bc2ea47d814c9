/*
 * Ends the page indicator's fade by making it INVISIBLE, so it stays hidden once the alpha
 * animation is over.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;
import android.view.animation.Animation;

class FadeListener implements Animation.AnimationListener
{
	final PageIndicator view;

	FadeListener(PageIndicator view)
	{
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
