package jp.co.dalvozo.mcmagazine.issue;

import jp.co.dalvozo.mecl.TextConfig;

public class Stylesheet implements Cloneable
{
	private String type = "";
	
	private TextConfig textConfig;
	
	/**
	 * textConfig starts as a new TextConfig, so getTextConfig returns it until setTextConfig
	 * replaces it.
	 */
	public Stylesheet()
	{
		textConfig=new TextConfig();
	}
	
	public TextConfig getTextConfig()
	{
		return textConfig;
	}
	
	public void setType(String string)
	{
		type=string;
	}
	
	public void setTextConfig(TextConfig tc)
	{
		textConfig=tc;
	}

    /**
     * Shallow copy. The clone shares the same TextConfig with the original.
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
