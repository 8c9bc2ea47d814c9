package jp.co.dalvozo.mcmagazine.issue;

public class Frame implements Cloneable
{
	private int width=0;
	
	private int height=0;
	
	/**
	 * Package-private so PageLayout can read it directly. getRegions returns this same list.
	 */
	java.util.ArrayList regions;
	
	public Frame()
	{
		regions=new java.util.ArrayList();
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public void setWidth(int i)
	{
		width=i;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public void setHeight(int i)
	{
		height=i;
	}
	
	public java.util.ArrayList getRegions()
	{
		return regions;
	}
	
    /**
     * width and height are copied, but the clone shares the regions list with the original.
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
