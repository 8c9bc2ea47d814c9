package jp.co.dalvozo.mcmagazine;

/**
 * Callbacks from the viewer's tool bar. showSearch receives the text to search for, or null.
 */
interface ViewerCallback
{
	public void showThumbnails();

	public void showAbout();

	public void showHelp();

	public void showContents();
	
	public void showSearch(String text);
}
