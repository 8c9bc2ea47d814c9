/*
 * Wraps a LinkedHashMap that is returned live. Putting a page id again replaces its article but
 * keeps the original position.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * Navigation articles keyed by page id, in the order they were put.
 */
public class ArticleMap
{
	private java.util.LinkedHashMap entries=new java.util.LinkedHashMap();
	
	public java.util.LinkedHashMap getEntries()
	{
		return entries;
	}
	
	public void put(String string, Article article)
	{
		entries.put(string, article);
	}
}
