/*
 * A mutable holder of two Strings, both "" until set: getItemId returns the asset and getRegionId
 * the region.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * An "object" hotspot of a sheet overlay: the asset played in place and the region it fills.
 */
public class EmbeddedObject implements Cloneable
{
	private String asset="";
	
	private String region="";
	
	public void setAsset(String string)
	{
		asset=string;
	}
	
	public void setRegion(String string)
	{
		region=string;
	}
	
	public String getItemId()
	{
		return asset;
	}
	
	public String getRegionId()
	{
		return region;
	}
	
    /**
     * A shallow copy; with only String fields, the clone shares nothing mutable with the original.
     */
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
