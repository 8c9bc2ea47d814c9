/*
 * A mutable URL holder. getUrl gives "" when the media element had no url attribute.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * Where a rich media link goes, as a URL; "page://ID" names a page of the edition.
 */
public class LinkTarget
{
	private String url="";
	
	public void setUrl(String string)
	{
		url=string;
	}
	
	public String getUrl()
	{
		return url;
	}
}
