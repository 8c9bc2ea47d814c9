package jp.co.dalvozo.mcmagazine.issue;

import android.graphics.Rect;

public class PageLayout implements Cloneable
{
	
	private int width=0;
	
	private int height=0;
	
	private String paddingTop="0pt";
	
	private String paddingBottom="0pt";
	
	private String fixedLayout="false";
	
	/**
	 * Only background starts null. The paddings start as "0pt", and fixedLayout starts as the
	 * string "false", not a boolean.
	 */
	private String background=null;
	
	private Frame frame;
	
	private java.util.HashMap links;
	
	private java.util.ArrayList images;
	
	private java.util.ArrayList videos;
	
	private java.util.ArrayList slideshows;
	
	private java.util.ArrayList hyperlinks;
	
	public PageLayout()
	{
		frame = new Frame();
		links = new java.util.HashMap();
		images = new java.util.ArrayList();
		videos = new java.util.ArrayList();
		slideshows = new java.util.ArrayList();
		hyperlinks = new java.util.ArrayList();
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
	
	public void setPaddingTop(String string)
	{
		paddingTop = string;
	}
	
	/**
	 * Adds to the frame's list, which is the same list getRegions returns.
	 */
	public void addRegion(Region region)
	{
		frame.getRegions().add(region);
	}
	
	public String getPaddingTop()
	{
		return paddingTop;
	}
	
	public void setHeight(int i)
	{
		height = i;
	}
	
	public void setPaddingBottom(String string)
	{
		paddingBottom = string;
	}
	
	public String getPaddingBottom()
	{
		return paddingBottom;
	}
	
	public void setFixedLayout(String string)
	{
		fixedLayout = string;
	}
	
    /**
     * Shallow copy. The clone shares frame, links and the four lists with the original, so a
     * region or image added to one shows in both.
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
	
	public String getFixedLayout()
	{
		return fixedLayout;
	}
	
	public void setBackground(String string)
	{
		background = string;
	}
	
	public String getBackground()
	{
		return background;
	}
	
	public java.util.ArrayList getRegions()
	{
		return frame.regions;
	}
	
	public java.util.HashMap getLinks()
	{
		return links;
	}
	
	public java.util.ArrayList getImages()
	{
		return images;
	}
	
	public java.util.ArrayList getVideos()
	{
		return videos;
	}
	
	public java.util.ArrayList getSlideshows()
	{
		return slideshows;
	}
	
	public java.util.ArrayList getHyperlinks()
	{
		return hyperlinks;
	}
}
