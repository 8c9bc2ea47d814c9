/*
 * Holds two Strings, "" until set: getRegionId gives the tapped region and getTargetRegionId the
 * destination. clone makes a shallow copy, which is independent because Strings cannot change.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * A "zoom" hotspot of a sheet overlay: the region tapped and the region zoomed to.
 */
public class Zoom implements Cloneable
{
	private String region="";
	
	private String destination="";
	
	public void setRegion(String string)
	{
		region=string;
	}
	
	public void setDestination(String string)
	{
		destination=string;
	}
	
	public String getRegionId()
	{
		return region;
	}
	
	public String getTargetRegionId()
	{
		return destination;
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
