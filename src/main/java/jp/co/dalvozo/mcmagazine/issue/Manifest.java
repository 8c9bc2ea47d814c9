package jp.co.dalvozo.mcmagazine.issue;

public class Manifest implements Cloneable
{
	private String id="";
	
	private Stylesheet defaults;
	
	private java.util.HashMap ranges;
	
	private java.util.ArrayList sources;
	
	public Manifest()
	{
		defaults=new Stylesheet();
		sources=new java.util.ArrayList();
		ranges= new java.util.HashMap();
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size-1. Indexes follow the order
	 * of addSource calls.
	 */
	public Section getSource(int index)
	{
		return (Section)(sources.get(index));
	}
	
	public void setId(String string)
	{
		id=string;
	}
	
	/**
	 * A repeated key replaces the earlier asset.
	 */
	public void putRange(String key, Asset asset)
	{
		ranges.put(key, asset);
	}
	
	public void addSource(Section section)
	{
		sources.add(section);
	}
	
	public void setDefaults(Stylesheet ss)
	{
		defaults=ss;
	}
	
	public java.util.ArrayList getSources()
	{
		return sources;
	}
	
    /**
     * Shallow copy. The clone shares defaults, ranges and sources with the original.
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
