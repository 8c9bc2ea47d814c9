package jp.co.dalvozo.mcmagazine.issue;

public class Manifest implements Cloneable
{
	private String name="";
	
	private Stylesheet stylesheet;
	
	private java.util.HashMap assetMap;
	
	private java.util.ArrayList sections;
	
	public Manifest()
	{
		stylesheet=new Stylesheet();
		sections=new java.util.ArrayList();
		assetMap= new java.util.HashMap();
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size-1. Indexes follow the order
	 * of addSection calls.
	 */
	public Section getSection(int index)
	{
		return (Section)(sections.get(index));
	}
	
	public void setName(String string)
	{
		name=string;
	}
	
	/**
	 * A repeated key replaces the earlier asset.
	 */
	public void putAsset(String key, Asset asset)
	{
		assetMap.put(key, asset);
	}
	
	public void addSection(Section section)
	{
		sections.add(section);
	}
	
	public void setStylesheet(Stylesheet ss)
	{
		stylesheet=ss;
	}
	
	public java.util.ArrayList getSections()
	{
		return sections;
	}
	
    /**
     * Shallow copy. The clone shares stylesheet, assetMap and sections with the original.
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
