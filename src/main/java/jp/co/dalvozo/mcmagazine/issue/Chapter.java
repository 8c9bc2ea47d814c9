package jp.co.dalvozo.mcmagazine.issue;

import android.graphics.Rect;

public class Chapter implements Cloneable{
	
	private int pageNumber=0;
	
	/**
	 * bounds, clip and identifier start null, while the other strings start as "".
	 */
	private Rect bounds;
	
	private Rect clip;
	
	private String title="";
	
	private String subtitle="";
	
	private String author="";
	
	private String identifier;
	
	private String link="";
	
	private int level=0;
	
	
	public int getPageNumber()
	{
		return pageNumber;
	}
	
	/**
	 * Stores the caller's Rect itself, not a copy. Changing that Rect later changes this chapter's
	 * bounds.
	 */
	public void setBounds(Rect rect)
	{
		bounds=rect;
	}
	
	public void setPageNumber(int i)
	{
		pageNumber=i;
	}
	
	public void setTitle(String string)
	{
		title=string;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setClip(Rect rect)
	{
		clip=rect;
	}
	
	public void setSubtitle(String subtitle)
	{
		this.subtitle=subtitle;
	}
	
	public void setLevel(int level)
	{
		this.level=level;
	}
	
	public String getSubtitle()
	{
		return subtitle;
	}
	
	public void setAuthor(String author)
	{
		this.author=author;
	}
	
	public String getAuthor()
	{
		return author;
	}
	
	public void setIdentifier(String string)
	{
		this.identifier=string;
	}
	
	public String getIdentifier()
	{
		return identifier;
	}
	
	public void setLink(String link)
	{
		this.link=link;
	}
	
	public Rect getBounds()
	{
		return bounds;
	}
	
	public Rect getClip()
	{
		return clip;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public int getLevel()
	{
		return level;
	}
	
    /**
     * Shallow copy. The clone shares the bounds and clip Rect objects with the original.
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
