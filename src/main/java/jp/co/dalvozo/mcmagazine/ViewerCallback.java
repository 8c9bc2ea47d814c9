package jp.co.dalvozo.mcmagazine;

/**
 * Callbacks from the viewer. onPageLink receives the link as a string.
 */
interface ViewerCallback
{
	public void onClose();

	public void onPrevious();

	public void onNext();

	public void onOpen();
	
	public void onPageLink(String url);
}
