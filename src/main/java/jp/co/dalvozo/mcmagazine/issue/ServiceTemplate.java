/*
 * A mutable holder of the var's id and src, both "" until set. getUrlTemplate returns src as
 * stored, with its @@(key)@@ placeholders still unfilled.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * A "var" of the issue: a service name and the URL template that @@(key)@@ values fill.
 */
public class ServiceTemplate implements Cloneable
{
	private String id="";
	
	private String src="";
	
	public void setId(String string)
	{
		id=string;
	}
	
	public void setSrc(String string)
	{
		src=string;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getUrlTemplate()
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
