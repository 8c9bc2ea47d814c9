package jp.co.dalvozo.mcmagazine.issue;

/**
 * The issue's assets keyed by id, in document order, and the defaults given before them.
 */
public class ManifestIndex
{
	private java.util.LinkedHashMap manifests=new java.util.LinkedHashMap();
	
	private Stylesheet header=new Stylesheet();
	
	public java.util.LinkedHashMap getManifests()
	{
		return manifests;
	}
	
	public Stylesheet getHeader()
	{
		return header;
	}
	
	public void setDefaults(Stylesheet ss)
	{
		header=ss;
	}
}
