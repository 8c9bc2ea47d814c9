/*
 * Adds an int order to the exported Article. setOrder is its only access here, and clone leaves
 * the copying to the parent's clone.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * A contents entry built from an edition page: title, page id as summary, and the page's order.
 */
public class Article extends jp.co.dalvozo.mcmagazine.export.Article implements Cloneable
{
	private int order=0;
	
	public void setOrder(int i)
	{
		order=i;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
