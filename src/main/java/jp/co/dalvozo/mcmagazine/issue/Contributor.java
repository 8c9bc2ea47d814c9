package jp.co.dalvozo.mcmagazine.issue;

public class Contributor
{
	final Metadata owner;
	
	private String name;
	
	private String role;
	
	/**
	 * owner is fixed. name and role start as "", so getRole returns null only after setRole(null).
	 */
	public Contributor(Metadata owner)
	{
		this.owner=owner;
		name="";
		role="";
	}
	
	public String getRole()
	{
		return role; 
	}
	
	public void setName(String string)
	{
		name=string;
	}
	
	public void setRole(String string)
	{
		role=string;
	}
}
