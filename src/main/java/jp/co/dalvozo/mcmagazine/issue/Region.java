/*
 * Describes a rectangular region by its corner (x, y) and size, plus id, src, thumbnail, type and
 * toc strings and a Playback. getRect builds a new android Rect from the four ints on each call,
 * so later setter calls show up in the next result.
 */
package jp.co.dalvozo.mcmagazine.issue;

import android.graphics.Rect;

public class Region implements Cloneable
{
	
	private String id="";
	
	private String src="";
	
	private String thumbnail="";
	
	private String type="";
	
	private String toc;
	
	private int x=0;
	
	private int y=0;
	
	private int width;
	
	private int height;
	
	private Playback playback;
	
	/**
	 * Only the size comes from the arguments. x and y start at 0, toc as "", and playback as a new
	 * Playback.
	 */
	public Region(int width,int height)
	{
		this.width=width;
		this.height=height;
		
		toc="";
		playback = new Playback();
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String string)
	{
		id=string;
	}
	
	public void setPlayback(Playback playback)
	{
		this.playback=playback;
	}
	
	public void setX(int x)
	{
		this.x=x;
	}
	
	public String getSrc()
	{
		return src;
	}
	
	public void setSrc(String src)
	{
		this.src=src;
	}
	
	public void setY(int i)
	{
		y=i;
	}
	
	public String getThumbnail()
	{
		return thumbnail;
	}
	
	public void setThumbnail(String string)
	{
		thumbnail=string;
	}
	
	public void setWidth(int i)
	{
		width=i;
	}
	
	public Rect getRect()
	{
		// Right and bottom are the corner plus the size. For example, x=10, y=20, width=100 and
		// height=50 give Rect(10, 20, 110, 70).
		return new Rect(x,y,x+width,y+height);
	}
	
	public void setType(String string)
	{
		type=string;
	}
	
	public void setHeight(int i)
	{
		height=i;
	}
	
	public int getX()
	{
		return x;
	}
	
	public void setToc(String string)
	{
		toc=string;
	}
	
	public int getY()
	{
		return y;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
    public Object clone()
    {
        try
        {
            // This is a shallow copy: the clone shares the same Playback object, so a flag set
            // through one region shows in the other.
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString()); // 本来起こり得ない
        }
    }
}
