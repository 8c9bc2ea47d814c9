package jp.co.dalvozo.mcmagazine.issue;

public class CoverImage
{
	final Metadata owner;
	
	private String href;
	
	private String mediaType;
	
	/**
	 * owner is fixed at construction. href and mediaType start as "", not null.
	 */
	public CoverImage(Metadata owner)
	{
		this.owner=owner;
		href="";
		mediaType="";
	}
	
	public String getHref()
	{
		return href;
	}
	
	public void setHref(String string)
	{
		href=string;
	}
	
	public void setMediaType(String string)
	{
		mediaType=string;
	}
}
