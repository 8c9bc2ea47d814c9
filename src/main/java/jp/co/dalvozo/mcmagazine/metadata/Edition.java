/*
 * A mutable holder that MetadataParser.parseEdition fills. Fields keep their defaults (empty name,
 * 0 scale and size, "left" direction) for attributes the file omits.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * An edition.xml: its name, scale, page size in pixels, page direction ("left" or "right") and
 * pages in reading order.
 */
public class Edition
{
	private String name="";
	
	private int scale=0;
	
	private float width=0.0f;
	
	private float height=0.0f;
	
	private String pageDirection="left";
	
	private java.util.ArrayList pages=new java.util.ArrayList();
	
	public void setName(String string)
	{
		name=string;
	}
	
	public void setScale(int i)
	{
		scale=i;
	}
	
	public void setWidth(float i)
	{
		width=i;
	}
	
	public void setHeight(float i)
	{
		height=i;
	}
	
	public void setPageDirection(String string)
	{
		pageDirection=string;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getScale()
	{
		return scale;
	}
	
	public float getWidth()
	{
		return width;
	}
	
	public float getHeight()
	{
		return height;
	}
	
	public String getPageDirection()
	{
		return pageDirection;
	}
	
	public java.util.ArrayList getPages()
	{
		return pages;
	}
	
	/**
	 * Casts the i-th element of the raw list, so an index outside 0 to size minus 1 throws
	 * IndexOutOfBoundsException; with 3 pages, getPage(3) throws.
	 */
	public IssueEntry getPage(int i)
	{
		return (IssueEntry)(pages.get(i));
	}
}
