/*
 * Holds two Strings, both "" until set, and ResourceTable stores bundles under a key given with
 * each. clone copies both fields, which as Strings cannot be changed through either copy.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * A "bundle" of the issue: the archive it is served as (src) and the folder it unpacks to (alias).
 */
public class IssueBundle implements Cloneable
{
	private String src="";
	
	private String alias="";
	
	public void setSrc(String string)
	{
		src=string;
	}
	
	public void setAlias(String string)
	{
		alias=string;
	}
	
	public String getSrc()
	{
		return src;
	}
	
	public String getAlias()
	{
		return alias;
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
