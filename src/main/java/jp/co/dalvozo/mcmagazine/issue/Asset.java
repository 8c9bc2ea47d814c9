/*
 * Holds an asset's id, type, start and end as strings that start as "", so the getters return null
 * only after a setter was given null. clone gives a field-by-field copy, and since the fields are
 * immutable strings, changing the copy leaves the original as it was.
 */
package jp.co.dalvozo.mcmagazine.issue;

public class Asset implements Cloneable
{
	private String id="";
	
	private String type="";
	
	private String start="";
	
	private String end="";
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String string)
	{
		id = string;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String string)
	{
		type = string;
	}
	
	public String getStart()
	{
		return start;
	}
	
	public void setStart(String string)
	{
		start = string;
	}
	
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
	
	public String getEnd() {
		return end;
	}
	
	public void setEnd(String end) {
		this.end = end;
	}

}
