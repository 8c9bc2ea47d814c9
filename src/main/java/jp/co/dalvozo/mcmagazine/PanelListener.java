package jp.co.dalvozo.mcmagazine;

/**
 * Handed to the preview pager through setMemoryListener.
 */
interface PanelListener
{
	public void onPanelHidden();
}
