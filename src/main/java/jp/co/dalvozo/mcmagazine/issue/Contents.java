package jp.co.dalvozo.mcmagazine.issue;

public class Contents
{
	final Metadata owner;
	
	private String start;
	
	private String end;
	
	/**
	 * owner is fixed. start and end begin as "".
	 */
	public Contents(Metadata owner)
	{
		this.owner=owner;
		start="";
		end="";
	}
	
	public void setStart(String string)
	{
		start=string;
	}
	
	public void setEnd(String string)
	{
		end=string;
	}
}
