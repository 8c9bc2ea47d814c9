package jp.co.dalvozo.mcmagazine.issue;

/**
 * page, region and credit start as "", so the getters return null only if a setter was given null.
 */
public class Caption implements Cloneable
{
	private String page="";
	
	private String region="";
	
	private String credit="";
	
	public String getPage()
	{
		return page ;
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
	
    /**
     * All fields are Strings, so this shallow copy is independent of the original.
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
	
	public String getCredit()
	{
		return credit;
	}
}
