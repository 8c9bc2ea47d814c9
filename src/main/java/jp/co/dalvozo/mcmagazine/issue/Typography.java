package jp.co.dalvozo.mcmagazine.issue;

/**
 * A "rectangle" of a sheet region. Position, size and unit start at zero and id as "". The
 * setters accept any value, negative included. Unit 1 means the numbers are percentages.
 */
public class Typography implements Cloneable
{
	private String id="";
	
	private float x=0.0f;
	
	private float y=0;
	
	private float width=0;
	
	private float height=0;
	
	private int unit=0;
	
	public String getId()
	{
		return id;
	}
	
	public void setX(float x)
	{
		this.x=x;
	}
	
	public void setUnit(int unit)
	{
		this.unit=unit;
	}
	
	public void setId(String id)
	{
		this.id=id;
	}
	
	public float getX()
	{
		return x;
	}
	
	public void setY(float y)
	{
		this.y=y;
	}
	
	public float getY()
	{
		return y;
	}
	
	public void setWidth(float width)
	{
		this.width=width;
	}
	
    /**
     * Only a String and primitives, so the copy is independent of the original.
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
	
	public float getWidth()
	{
		return width;
	}
	
	public void setHeight(float height)
	{
		this.height=height;
	}
	
	public float getHeight()
	{
		return height;
	}
	
	public int getUnit()
	{
		return unit;
	}
}
