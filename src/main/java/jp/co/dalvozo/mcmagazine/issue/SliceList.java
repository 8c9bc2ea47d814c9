/*
 * Collects Slice objects in a list along with overall width and height, tile width and height, and
 * version, namespace and MIME type strings. The namespace and MIME type start with fixed defaults,
 * and the setters replace them as given.
 */
package jp.co.dalvozo.mcmagazine.issue;

public class SliceList
{	
	private String version="";
	
	private String namespace="http://www.publisher.example/2010/issue/slices";
	
	private String mimeType="application/x-vnd.dalvozo.morissue.slices";
	
	/**
	 * width, height, tileWidth and tileHeight all start at 0 and are stored as given.
	 */
	private int width=0;
	
	private int height=0;
	
	private int tileWidth=0;
	
	private int tileHeight=0;
	
	private java.util.ArrayList slices;
	
	public SliceList()
	{
		slices=new java.util.ArrayList();
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public void setWidth(int i)
	{
		 width=i;
	}
	
	public void setVersion(String string)
	{
		version=string;
	}
	
	public void addSlice(Slice slice)
	{
		// Appends in call order, duplicates and null included, and getSlices returns this same
		// list.
		if(slices!=null)
		{
			slices.add(slice);
		}
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public void setHeight(int i)
	{
		height=i;
	}
	
	public void setNamespace(String string)
	{
		namespace=string;
	}
	
	public int getTileWidth()
	{
		return tileWidth;
	}
	
	public void setTileWidth(int i)
	{
		tileWidth=i;
	}
	
	public void setMimeType(String string)
	{
		mimeType=string;
	}
	
	public int getTileHeight()
	{
		return tileHeight;
	}
	
	public void setTileHeight(int i)
	{
		tileHeight=i;
	}
	
	public java.util.ArrayList getSlices()
	{
		return slices;
	}
}
