package jp.co.dalvozo.mcmagazine.issue;

import android.graphics.Rect;

public class Region implements Cloneable
{
	
	private String name="";
	
	private String type="";
	
	private String text="";
	
	private String href="";
	
	private String alt;
	
	private int x=0;
	
	private int y=0;
	
	private int width;
	
	private int height;
	
	private Playback playback;
	
	/**
	 * Only the size comes from the arguments. x and y start at 0, alt as "", and playback as a new
	 * Playback.
	 */
	public Region(int width,int height)
	{
		this.width=width;
		this.height=height;
		
		alt="";
		playback = new Playback();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String string)
	{
		name=string;
	}
	
	/**
	 * Stores the caller's object itself, so later changes to it show here.
	 */
	public void setPlayback(Playback playback)
	{
		this.playback=playback;
	}
	
	public void setX(int x)
	{
		this.x=x;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type=type;
	}
	
	public void setY(int i)
	{
		y=i;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String string)
	{
		text=string;
	}
	
	public void setWidth(int i)
	{
		width=i;
	}
	
	/**
	 * The right and bottom edges are x+width and y+height. For example, x 10, y 20, width 100 and
	 * height 50 give (10, 20, 110, 70).
	 */
	public Rect getRect()
	{
		return new Rect(x,y,x+width,y+height);
	}
	
	public void setHref(String string)
	{
		href=string;
	}
	
	public void setHeight(int i)
	{
		height=i;
	}
	
	public int getX()
	{
		return x;
	}
	
	public void setAlt(String string)
	{
		alt=string;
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
	
    /**
     * Shallow copy. The clone shares the same Playback object, so changing its settings affects
     * both.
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
}
