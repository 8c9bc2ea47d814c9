package jp.co.dalvozo.mcmagazine;

/**
 * Told when a page, player or window runs out of memory while loading. Handed to the preview pager
 * through setMemoryListener.
 */
interface PanelListener
{
	public void onLowMemory();
}
