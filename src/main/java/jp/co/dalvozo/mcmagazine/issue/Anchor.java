/*
 * A mutable holder filled through setters, where every field starts as "" and is returned
 * unchanged. Several getters differ from their fields: getItemId gives asset, getRegionId gives
 * region and getTargetRegionId gives destination.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * An "a" hotspot of a sheet overlay: the asset it opens, the range of that asset, the page and
 * region it sits on, the region a zoom goes to, and the placement of its popup.
 */
public class Anchor implements Cloneable
{
	private String asset="";
	
	private String range="";
	
	private String page="";
	
	private String region="";
	
	private String destination="";
	
	private String target="";
	
	public void setAsset(String string)
	{
		asset=string;
	}
	
	public void setRange(String string)
	{
		range=string;
	}
	
	public void setPage(String string)
	{
		page=string;
	}
	
	public void setRegion(String string)
	{
		region=string;
	}
	
	public void setDestination(String string)
	{
		destination=string;
	}
	
	public void setTarget(String string)
	{
		target=string;
	}
	
	public String getItemId()
	{
		return asset;
	}
	
	public String getRange()
	{
		return range;
	}
	
	public String getPage()
	{
		return page;
	}
	
	public String getRegionId()
	{
		return region;
	}
	
	public String getTargetRegionId()
	{
		return destination;
	}
	
	public String getTarget()
	{
		return target;
	}
	
    /**
     * All fields are immutable Strings, so the shallow copy from Object.clone is fully
     * independent. The class implements Cloneable, so the catch only turns the checked exception
     * into an error.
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
