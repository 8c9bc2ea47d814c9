/*
 * Keeps IndexEntry objects under string keys in a LinkedHashMap, so iterating getEntries follows
 * the order in which keys were first put. getEntry returns null for an unknown key, and clone
 * shares the same map with the original.
 */
package jp.co.dalvozo.mcmagazine.issue;

public class ChapterIndex implements Cloneable
{
	private java.util.LinkedHashMap entries;
	
	public ChapterIndex()
	{
		entries = new java.util.LinkedHashMap();
	}
	
	public java.util.LinkedHashMap getEntries()
	{
		return entries;
	}
	
	public IndexEntry getEntry(String string)
	{
		return (IndexEntry)(entries.get(string));
	}
	
	public void putEntry(String string, IndexEntry entry)
	{
		entries.put(string, entry);
	}
	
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
