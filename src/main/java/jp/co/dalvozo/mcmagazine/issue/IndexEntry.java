package jp.co.dalvozo.mcmagazine.issue;

/**
 * Strings start as "" and pageCount as 0, so the getters return null only if a setter was given
 * null.
 */
public class IndexEntry implements Cloneable
{
	private int pageCount=0;
	
	private String title="";
	
	private String href="";
	
	private String mediaType="";
	
	private String summary="";
	
	private String thumbnail="";
	
	private String language="";
	
	public int getPageCount()
	{
		return pageCount;
	}
	
	public void setTitle(String string)
	{
		title=string;
	}
	
	public void setPageCount(int i)
	{
		pageCount=i;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setHref(String href)
	{
		this.href=href;
	}
	
	public String getHref()
	{
		return href;
	}
	
	public void setMediaType(String mediaType)
	{
		this.mediaType=mediaType;
	}
	
	public String getMediaType()
	{
		return mediaType;
	}
	
	public void setSummary(String string)
	{
		summary=string;
	}
	
	public String getSummary()
	{
		return summary;
	}
	
	public void setThumbnail(String string)
	{
		thumbnail=string;
	}
	
	public String getThumbnail()
	{
		return thumbnail;
	}
	
	public void setLanguage(String string)
	{
		language=string;
	}
	
	public String getLanguage()
	{
		return language;
	}
	
    /**
     * Only Strings and an int, so the copy is independent of the original.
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
