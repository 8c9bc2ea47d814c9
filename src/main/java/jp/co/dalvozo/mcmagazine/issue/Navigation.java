package jp.co.dalvozo.mcmagazine.issue;

public class Navigation
{
	/**
	 * Set once to the Metadata that created this object. toc and guide start as "".
	 */
	final Metadata owner;
	
	private String toc;
	
	private String guide;
	
	public Navigation(Metadata owner)
	{
		this.owner=owner;
		
		toc="";
		guide="";
	}
	public void setToc(String string)
	{
		toc=string;
	}
	
	public void setGuide(String string)
	{
		guide=string;
	}
}
