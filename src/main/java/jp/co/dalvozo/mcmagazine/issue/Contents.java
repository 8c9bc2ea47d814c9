package jp.co.dalvozo.mcmagazine.issue;

public class Contents
{
	final Metadata owner;
	
	private String ruby;
	
	private String name;
	
	/**
	 * owner is fixed. ruby and name begin as "".
	 */
	public Contents(Metadata owner)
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
