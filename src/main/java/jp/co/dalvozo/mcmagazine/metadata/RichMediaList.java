/*
 * Wraps a raw ArrayList that is returned live; parsePages appends RichMedia items to it directly.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * The rich media items of a page in document order.
 */
public class RichMediaList
{
	private java.util.ArrayList items=new java.util.ArrayList();
	
	public java.util.ArrayList getItems()
	{
		return items;
	}
}
