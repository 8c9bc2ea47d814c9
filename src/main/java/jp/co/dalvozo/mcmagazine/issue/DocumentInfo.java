/*
 * Wraps a raw HashMap that getServiceMap returns live. putVariable with an id already present
 * replaces its template.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * The issue's service templates keyed by var id.
 */
public class DocumentInfo
{
	private java.util.HashMap variables=new java.util.HashMap();
	
	public java.util.HashMap getServiceMap()
	{
		return variables;
	}
	
	public void putVariable(String string, ServiceTemplate template)
	{
		variables.put(string, template);
	}
}
