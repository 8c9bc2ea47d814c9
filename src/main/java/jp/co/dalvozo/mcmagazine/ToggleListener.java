package jp.co.dalvozo.mcmagazine;

/**
 * Reports the new state after a toggle, true when expanded.
 */
interface ToggleListener
{
	public void onToggled(boolean expanded);
}
