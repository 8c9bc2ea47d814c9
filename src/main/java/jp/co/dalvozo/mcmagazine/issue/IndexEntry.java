/*
 * Stores a depth and six strings (id, title, color, background color, page and parent id) with no
 * checks between them. Each setter replaces one field and each getter returns it unchanged.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * Strings start as "" and depth as 0, so the getters return null only if a setter was given
 * null.
 */
public class IndexEntry implements Cloneable
{
	/**
	 * The setter accepts any int, negative included, and 0 is only the starting value.
	 */
	private int depth=0;
	
	private String id="";
	
	private String title="";
	
	private String color="";
	
	private String backgroundColor="";
	
	private String page="";
	
	private String parentId="";
	
	public int getDepth()
	{
		return depth;
	}
	
	public void setId(String string)
	{
		id=string;
	}
	
	public void setDepth(int i)
	{
		depth=i;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setTitle(String title)
	{
		this.title=title;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setColor(String color)
	{
		this.color=color;
	}
	
	public String getColor()
	{
		return color;
	}
	
	public void setBackgroundColor(String string)
	{
		backgroundColor=string;
	}
	
	public String getBackgroundColor()
	{
		return backgroundColor;
	}
	
	public void setPage(String string)
	{
		page=string;
	}
	
	public String getPage()
	{
		return page;
	}
	
	public void setParentId(String string)
	{
		parentId=string;
	}
	
	public String getParentId()
	{
		return parentId;
	}
	
    public Object clone()
    {
        try
        {
            // Copies depth and the six string references, so the clone can be changed through its
            // setters without affecting the original.
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString()); // 本来起こり得ない
        }
    }
}
