/*
 * Maps string keys to Hyperlink objects and keeps a version string. putEntry replaces any link
 * already under that key, and getEntries returns the live map, not a copy.
 */
package jp.co.dalvozo.mcmagazine.issue;

public class Catalog
{
	private String version="";
	
	private java.util.HashMap entries;
	
	public Catalog()
	{
		entries = new java.util.HashMap();
	}
	
	public java.util.HashMap getEntries()
	{
		return entries;
	}
	
	public void setVersion(String string)
	{
		version=string;
	}

	public void putEntry(String string, Hyperlink link)
	{
		entries.put(string, link);
	}
}
