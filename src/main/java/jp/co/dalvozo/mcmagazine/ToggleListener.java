package jp.co.dalvozo.mcmagazine;

/**
 * Reports the new state after a toggle, true when a download starts and false when it stops.
 */
interface ToggleListener
{
	public void onToggled(boolean downloading);
}
