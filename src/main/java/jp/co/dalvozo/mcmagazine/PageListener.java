package jp.co.dalvozo.mcmagazine;

/**
 * Adds a callback that runs only when selectPage actually changes the page.
 */
interface PageListener extends PageTapListener {
	public void onPageSelected(int pageIndex);
}
