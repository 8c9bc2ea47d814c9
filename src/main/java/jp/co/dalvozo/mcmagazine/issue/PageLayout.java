package jp.co.dalvozo.mcmagazine.issue;

import android.graphics.Rect;

public class PageLayout implements Cloneable
{
	
	private int width=0;
	
	private int height=0;
	
	private String paperWidth="0pt";
	
	private String paperHeight="0pt";
	
	private String controlZoom="false";
	
	/**
	 * Only size starts null. The paper sizes start as "0pt", and controlZoom starts as the
	 * string "false", not a boolean.
	 */
	private String size=null;
	
	private Frame frame;
	
	private java.util.HashMap rectangles;
	
	private java.util.ArrayList anchors;
	
	private java.util.ArrayList objects;
	
	private java.util.ArrayList links;
	
	private java.util.ArrayList zooms;
	
	public PageLayout()
	{
		frame = new Frame();
		rectangles = new java.util.HashMap();
		anchors = new java.util.ArrayList();
		objects = new java.util.ArrayList();
		links = new java.util.ArrayList();
		zooms = new java.util.ArrayList();
	}
	
	/**
	 * Builds a new Rect on each call, always anchored at 0,0. For example, width 800 and height
	 * 600 give (0, 0, 800, 600).
	 */
	public Rect getBounds()
	{
		return new Rect(0, 0, width, height);
	}
	
	public void setWidth(int i)
	{
		width = i;
	}
	
	public void setPaperWidth(String string)
	{
		paperWidth = string;
	}
	
	/**
	 * Adds to the frame's list, which is the same list getRegions returns.
	 */
	public void addRegion(Region region)
	{
		frame.getRegions().add(region);
	}
	
	public String getPaperWidth()
	{
		return paperWidth;
	}
	
	public void setHeight(int i)
	{
		height = i;
	}
	
	public void setPaperHeight(String string)
	{
		paperHeight = string;
	}
	
	public String getPaperHeight()
	{
		return paperHeight;
	}
	
	public void setControlZoom(String string)
	{
		controlZoom = string;
	}
	
    /**
     * Shallow copy. The clone shares frame, rectangles and the four lists with the original, so a
     * region or anchor added to one shows in both.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString()); // 本来起こり得ない
        }
    }
	
	public String getControlZoom()
	{
		return controlZoom;
	}
	
	public void setSize(String string)
	{
		size = string;
	}
	
	public String getSize()
	{
		return size;
	}
	
	public java.util.ArrayList getRegions()
	{
		return frame.regions;
	}
	
	public java.util.HashMap getRectangles()
	{
		return rectangles;
	}
	
	public java.util.ArrayList getAnchors()
	{
		return anchors;
	}
	
	public java.util.ArrayList getObjects()
	{
		return objects;
	}
	
	public java.util.ArrayList getLinks()
	{
		return links;
	}
	
	public java.util.ArrayList getZooms()
	{
		return zooms;
	}
}
