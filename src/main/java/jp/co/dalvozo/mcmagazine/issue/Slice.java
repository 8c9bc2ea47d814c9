package jp.co.dalvozo.mcmagazine.issue;

public class Slice implements Cloneable
{
	private int index=0;
	
	private String caption="";
	
	private java.util.ArrayList pages;
	
	public Slice()
	{
		pages=new java.util.ArrayList();
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public void setIndex(int i)
	{
		index=i;
	}
	
	public void setCaption(String string)
	{
		caption=string;
	}
	
	/**
	 * Appends in call order, so pages keeps the order in which pages were added.
	 */
	public void addPage(Image image)
	{
		if(pages!=null)
		{
			pages.add(image);
		}
	}
	
	public java.util.ArrayList getPages()
	{
		return pages;
	}
	
    /**
     * Shallow copy. The clone shares the pages list with the original.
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
