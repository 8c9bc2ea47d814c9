package jp.co.dalvozo.mcmagazine.issue;

/**
 * The issue's bundles keyed by src.
 */
public class ResourceTable
{
	private java.util.HashMap bundles=new java.util.HashMap();
	
	public void putBundle(String string, Bundle2 bundle)
	{
		bundles.put(string, bundle);
	}
	
	public Bundle2 findEntry(String string)
	{
		return (Bundle2)(bundles.get(string));
	}
}
