package jp.co.dalvozo.mcmagazine.issue;

public class Hyperlink implements Cloneable
{

	private String target="";
	
	private String label="";
	
	private String type="";
	
	public String getTarget()
	{
		return target;
	}
	
	public void setTarget(String string)
	{
		target=string;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setLabel(String string)
	{
		label=string;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String string)
	{
		type=string;
	}
	
    /**
     * All three fields are Strings, so the copy is fully independent of the original.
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
}
