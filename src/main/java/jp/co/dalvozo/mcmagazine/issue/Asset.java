package jp.co.dalvozo.mcmagazine.issue;

public class Asset implements Cloneable
{
	private String path="";
	
	private String mimeType="";
	
	private String href="";
	
	private String checksum="";
	
	public String getPath()
	{
		return path;
	}
	
	public void setPath(String string)
	{
		path = string;
	}
	
	public String getMimeType()
	{
		return mimeType;
	}
	
	public void setMimeType(String string)
	{
		mimeType = string;
	}
	
	public String getHref()
	{
		return href;
	}
	
	public void setHref(String string)
	{
		href = string;
	}
	
    /**
     * Every field is a String, which cannot change, so this shallow copy is fully independent of
     * the original.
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
	
	public String getChecksum() {
		return checksum;
	}
	
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

}
