package jp.co.dalvozo.mcmagazine.issue;

import jp.co.dalvozo.mecl.TextConfig;

public class Section implements Cloneable
{
	private String title="";
	
	private String href="";
	
	private int startPage=0;
	
	private int endPage=0;	
	
	private TextConfig document;
	
	private java.util.ArrayList assets;
	
	/**
	 * document starts as a new TextConfig, not null, until setDocument replaces it.
	 */
	public Section()
	{
		document= new TextConfig();
		assets= new java.util.ArrayList();
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String string)
	{
		title=string;
	}
	
	public void addAsset(Asset asset)
	{
		assets.add(asset);
	}
	
	public void setDocument(TextConfig tc)
	{
		document=tc;
	}
	
	public void setStartPage(int i)
	{
		startPage=i;
	}
	
	public String getHref()
	{
		return href;
	}
	
	public void setHref(String string)
	{
		href=string;
	}
	
	/**
	 * startPage and endPage are stored as given, and neither setter compares them.
	 */
	public void setEndPage(int i)
	{
		endPage=i;
	}
	
	public int getStartPage()
	{
		return startPage;
	}
	
	public int getEndPage()
	{
		return endPage;	
	}
	
	public TextConfig getDocument()
	{
		return document;
	}
	
	public java.util.ArrayList getAssets()
	{
		return assets;
	}
	
    /**
     * Shallow copy. The clone shares the TextConfig and the assets list with the original.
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
