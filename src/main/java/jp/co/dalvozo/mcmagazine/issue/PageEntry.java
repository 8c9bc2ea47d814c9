/*
 * A mutable holder filled through setters, where Strings start as "" and sizes as 0. id and src
 * are read back as getPageId and getPath.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * One image of a slideshow. id is the decimal identifier that the asset's identifier ranges use.
 */
public class PageEntry implements Cloneable
{
	private String id="";
	
	private String src="";
	
	private int width=0;
	
	private int height=0;
	
	private String type="";
	
	public void setId(String string)
	{
		id=string;
	}
	
	public void setSrc(String string)
	{
		src=string;
	}
	
	public void setWidth(int i)
	{
		width=i;
	}
	
	public void setHeight(int i)
	{
		height=i;
	}
	
	public void setType(String string)
	{
		type=string;
	}
	
	public String getPageId()
	{
		return id;
	}
	
	public String getPath()
	{
		return src;
	}
	
    /**
     * Every field is an int or an immutable String, so the shallow clone is independent of the
     * original.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }
}
