/*
 * Stores the corner lists as raw strings. With x "0.1,0.6,0.6,0.1" and y "0.7,0.7,0.9,0.9" on a 64
 * by 96 page, the item spans x 6.4 to 38.4 and y 67.2 to 86.4.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * A rich media item of a page: x and y of its four corners (left, right, right, left and top, top,
 * bottom, bottom) as fractions of the page size, comma-separated, and its link.
 */
public class RichMedia
{
	private String xRange="";
	
	private String yRange="";
	
	private Link link=new Link();
	
	public void setXRange(String string)
	{
		xRange=string;
	}
	
	public void setYRange(String string)
	{
		yRange=string;
	}
	
	public String getXRange()
	{
		return xRange;
	}
	
	public String getYRange()
	{
		return yRange;
	}
	
	public Link getLink()
	{
		return link;
	}
}
