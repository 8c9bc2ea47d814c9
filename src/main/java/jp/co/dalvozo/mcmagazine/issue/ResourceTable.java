/*
 * Looks bundles up by key in a raw HashMap. findEntry returns null for an unknown key, and a
 * second putBundle with the same key replaces the first.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * The issue's bundles keyed by src.
 */
public class ResourceTable
{
	private java.util.HashMap bundles=new java.util.HashMap();
	
	public void putBundle(String string, IssueBundle bundle)
	{
		bundles.put(string, bundle);
	}
	
	public IssueBundle findEntry(String string)
	{
		return (IssueBundle)(bundles.get(string));
	}
}
