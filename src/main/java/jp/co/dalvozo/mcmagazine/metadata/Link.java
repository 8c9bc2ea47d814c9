/*
 * Always holds a LinkTarget created with it, so getTarget never returns null.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * The link of a rich media item.
 */
public class Link
{
	private LinkTarget target=new LinkTarget();
	
	public LinkTarget getTarget()
	{
		return target;
	}
}
