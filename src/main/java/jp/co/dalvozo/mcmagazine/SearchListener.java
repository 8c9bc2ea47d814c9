package jp.co.dalvozo.mcmagazine;

/**
 * Told when a requested item has been downloaded or has failed: its name, the priority it was
 * requested with, and the result (0 on success).
 */
interface SearchListener
{
	public void onDownloadFinished(String name, int priority, int result);
}
