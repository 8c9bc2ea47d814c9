package jp.co.dalvozo.mcmagazine;

/**
 * Callback for a search request. Arguments are passed through unchanged.
 */
interface SearchListener
{
	public void onSearch(String text, int option, int span);
}
