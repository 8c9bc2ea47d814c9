/*
 * Holds one section's src, type, width and height together with a TextConfig and a list of Asset
 * objects. addAsset appends, so getAssets lists assets in the order they were added. getAssets
 * returns the live list rather than a copy.
 */
package jp.co.dalvozo.mcmagazine.issue;

import jp.co.dalvozo.mecl.TextConfig;

public class Section implements Cloneable
{
	private String src="";
	
	private String type="";
	
	private int width=0;
	
	private int height=0;	
	
	private TextConfig textConfig;
	
	private java.util.ArrayList assets;
	
	/**
	 * textConfig starts as a new TextConfig, not null, until setTextConfig replaces it.
	 */
	public Section()
	{
		textConfig= new TextConfig();
		assets= new java.util.ArrayList();
	}
	
	public String getSrc()
	{
		return src;
	}
	
	public void setSrc(String string)
	{
		src=string;
	}
	
	public void addAsset(Asset asset)
	{
		assets.add(asset);
	}
	
	public void setTextConfig(TextConfig tc)
	{
		textConfig=tc;
	}
	
	public void setWidth(int i)
	{
		width=i;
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
	 * width and height are stored as given, and neither setter compares them.
	 */
	public void setHeight(int i)
	{
		height=i;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;	
	}
	
	public TextConfig getTextConfig()
	{
		return textConfig;
	}
	
	public java.util.ArrayList getAssets()
	{
		return assets;
	}
	
    public Object clone()
    {
        try
        {
            // This is a shallow copy: the clone shares the same TextConfig and assets list, so
            // adding an asset through either object changes both.
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString()); // 本来起こり得ない
        }
    }
}
