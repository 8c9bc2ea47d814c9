/*
 * Holds a link's page, region and text as strings that start as "", so the getters return null
 * only after a setter was given null. clone copies the three references, and because strings are
 * immutable the copy stays independent.
 */
package jp.co.dalvozo.mcmagazine.issue;

public class Hyperlink implements Cloneable
{

	private String page="";
	
	private String region="";
	
	private String text="";
	
	public String getPage()
	{
		return page;
	}
	
	public void setPage(String string)
	{
		page=string;
	}
	
	public String getRegion()
	{
		return region;
	}
	
	public void setRegion(String string)
	{
		region=string;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String string)
	{
		text=string;
	}
	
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
