package jp.co.dalvozo.mcmagazine.issue;

public class Frame implements Cloneable
{
	private int x=0;
	
	private int y=0;
	
	/**
	 * Package-private so PageLayout can read it directly. getRegions returns this same list.
	 */
	java.util.ArrayList regions;
	
	public Frame()
	{
		regions=new java.util.ArrayList();
	}
	
	public int getX()
	{
		return x;
	}
	
	public void setX(int i)
	{
		x=i;
	}
	
	public int getY()
	{
		return y;
	}
	
	public void setY(int i)
	{
		y=i;
	}
	
	public java.util.ArrayList getRegions()
	{
		return regions;
	}
	
    /**
     * x and y are copied, but the clone shares the regions list with the original.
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
