package jp.co.dalvozo.mcmagazine.issue;

public class Navigation
{
	/**
	 * Set once to the Metadata that created this object. ruby and name start as "".
	 */
	final Metadata owner;
	
	private String ruby;
	
	private String name;
	
	public Navigation(Metadata owner)
	{
		this.owner=owner;
		
		ruby="";
		name="";
	}
	public void setRuby(String string)
	{
		ruby=string;
	}
	
	public void setName(String string)
	{
		name=string;
	}
}
