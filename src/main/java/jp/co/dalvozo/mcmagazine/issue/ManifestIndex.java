/*
 * Wraps a LinkedHashMap that is returned live, so callers add assets directly and iteration
 * follows first insertion. defaults starts as a new Stylesheet, not null.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * The issue's assets keyed by id, in document order, and the defaults given before them.
 */
public class ManifestIndex
{
	private java.util.LinkedHashMap assets=new java.util.LinkedHashMap();
	
	private Stylesheet defaults=new Stylesheet();
	
	public java.util.LinkedHashMap getAssets()
	{
		return assets;
	}
	
	public Stylesheet getDefaults()
	{
		return defaults;
	}
	
	public void setDefaults(Stylesheet ss)
	{
		defaults=ss;
	}
}
