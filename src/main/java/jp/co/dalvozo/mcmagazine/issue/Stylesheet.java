package jp.co.dalvozo.mcmagazine.issue;

import jp.co.dalvozo.mecl.TextConfig;

public class Stylesheet implements Cloneable
{
	private String type = "";
	
	private TextConfig document;
	
	/**
	 * document starts as a new TextConfig, so getDocument returns it until setDocument replaces
	 * it.
	 */
	public Stylesheet()
	{
		document=new TextConfig();
	}
	
	public TextConfig getDocument()
	{
		return document;
	}
	
	public void setType(String string)
	{
		type=string;
	}
	
	public void setDocument(TextConfig tc)
	{
		document=tc;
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
