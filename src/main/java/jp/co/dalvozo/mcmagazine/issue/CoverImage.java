package jp.co.dalvozo.mcmagazine.issue;

public class CoverImage
{
	final Metadata owner;
	
	private String notice;
	
	private String details;
	
	/**
	 * owner is fixed at construction. notice and details start as "", not null.
	 */
	public CoverImage(Metadata owner)
	{
		this.owner=owner;
		notice="";
		details="";
	}
	
	public String getNotice()
	{
		return notice;
	}
	
	public void setNotice(String string)
	{
		notice=string;
	}
	
	public void setDetails(String string)
	{
		details=string;
	}
}
