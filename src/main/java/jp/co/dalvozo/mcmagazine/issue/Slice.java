package jp.co.dalvozo.mcmagazine.issue;

public class Slice implements Cloneable
{
	private int level=0;
	
	private String type="";
	
	private java.util.ArrayList images;
	
	public Slice()
	{
		images=new java.util.ArrayList();
	}
	
	public int getLevel()
	{
		return level;
	}
	
	public void setLevel(int i)
	{
		level=i;
	}
	
	public void setType(String string)
	{
		type=string;
	}
	
	/**
	 * Appends in call order, so images keeps the order in which images were added.
	 */
	public void addImage(Image image)
	{
		if(images!=null)
		{
			images.add(image);
		}
	}
	
	public java.util.ArrayList getImages()
	{
		return images;
	}
	
    /**
     * Shallow copy. The clone shares the images list with the original.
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
