package jp.co.dalvozo.mcmagazine.issue;

/**
 * title, text and credit start as "", so the getters return null only if a setter was given null.
 */
public class Caption implements Cloneable
{
	private String title="";
	
	private String text="";
	
	private String credit="";
	
	public String getTitle()
	{
		return title ;
	}
	
	public void setTitle(String string)
	{
		title=string;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String string)
	{
		text=string;
	}
	
    /**
     * All fields are Strings, so this shallow copy is independent of the original.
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
	
	public String getCredit()
	{
		return credit;
	}
}
