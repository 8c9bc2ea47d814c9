/*
 * Holds one src String, "" until set, which getFileName returns unchanged. clone gives an
 * independent copy, since the field is an immutable String.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * One tile image of a slices layer. src is relative to the folder of the slices file.
 */
public class Image implements Cloneable
{
	private String src="";
	
	public void setSrc(String string)
	{
		src=string;
	}
	
	public String getFileName()
	{
		return src;
	}
	
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }
}
