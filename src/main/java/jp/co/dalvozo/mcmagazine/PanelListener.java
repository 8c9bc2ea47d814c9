package jp.co.dalvozo.mcmagazine;

/**
 * Handed to the preview pager through setPageConfig.
 */
interface PanelListener
{
	public void onPanelHidden();
}
