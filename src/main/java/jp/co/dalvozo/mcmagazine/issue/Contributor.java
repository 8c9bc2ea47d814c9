package jp.co.dalvozo.mcmagazine.issue;

public class Contributor
{
	final Metadata owner;
	
	private String ruby;
	
	private String name;
	
	/**
	 * owner is fixed. ruby and name start as "", so getName returns null only after setName(null).
	 */
	public Contributor(Metadata owner)
	{
		this.owner=owner;
		ruby="";
		name="";
	}
	
	public String getName()
	{
		return name; 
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
