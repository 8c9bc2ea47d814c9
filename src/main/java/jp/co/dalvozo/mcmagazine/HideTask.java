/*
 * Runnable that show() posts with a delay; it starts the indicator's fade animation.
 */
package jp.co.dalvozo.mcmagazine;

class HideTask implements Runnable
{
	final PageIndicator view;

	HideTask(PageIndicator view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		view.startAnimation(view.fadeAnimation);
	}
}
