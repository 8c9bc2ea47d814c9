/*
 * Holds one chapter record: an int type and mime code, page, item id, label, region id and target
 * strings, and two android Rect areas. Each setter stores its argument as given, with no checks
 * between fields. clone copies every field one by one.
 */
package jp.co.dalvozo.mcmagazine.issue;

import android.graphics.Rect;

public class Chapter implements Cloneable{
	
	/**
	 * type and mimeCode start at 0, and any int is accepted by their setters.
	 */
	private int type=0;
	
	/**
	 * bounds, targetRect and regionId start null, while the other strings start as "".
	 */
	private Rect bounds;
	
	private Rect targetRect;
	
	private String page="";
	
	private String itemId="";
	
	private String label="";
	
	private String regionId;
	
	private String target="";
	
	private int mimeCode=0;
	
	
	public int getType()
	{
		return type;
	}
	
	/**
	 * Keeps the caller's Rect object itself, so changing that Rect afterwards also changes what
	 * getBounds returns.
	 */
	public void setBounds(Rect rect)
	{
		bounds=rect;
	}
	
	public void setType(int i)
	{
		type=i;
	}
	
	public void setPage(String string)
	{
		page=string;
	}
	
	public String getPage()
	{
		return page;
	}
	
	/**
	 * As with setBounds, the Rect is kept by reference, and getTargetRect returns null until this
	 * is called.
	 */
	public void setTargetRect(Rect rect)
	{
		targetRect=rect;
	}
	
	public void setItemId(String itemId)
	{
		this.itemId=itemId;
	}
	
	public void setMimeCode(int mimeCode)
	{
		this.mimeCode=mimeCode;
	}
	
	public String getItemId()
	{
		return itemId;
	}
	
	public void setLabel(String label)
	{
		this.label=label;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setRegionId(String string)
	{
		this.regionId=string;
	}
	
	public String getRegionId()
	{
		return regionId;
	}
	
	public void setTarget(String target)
	{
		this.target=target;
	}
	
	public Rect getBounds()
	{
		return bounds;
	}
	
	public Rect getTargetRect()
	{
		return targetRect;
	}
	
	public String getTarget()
	{
		return target;
	}
	
	public int getMimeCode()
	{
		return mimeCode;
	}
	
    /**
     * Shallow copy. The clone shares the bounds and targetRect Rect objects with the original.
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
