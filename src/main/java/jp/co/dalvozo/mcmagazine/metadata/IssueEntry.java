/*
 * A mutable holder that MetadataParser.parseEdition fills from one page element. A missing
 * attribute leaves its field at "" or 0, so two pages without order both report 0.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * One page of an edition, from a "page" element of edition.xml: its id, reading order, title,
 * the page file and the page XML (pages_xml/pN.xml), both relative to the content folder.
 */
public class IssueEntry
{
	private String id="";
	
	/**
	 * Set from the order attribute. The pages list in Edition follows document order, not this
	 * value.
	 */
	private int order=0;
	
	private String title="";
	
	private String fileName="";
	
	private String xmlPath="";
	
	public void setId(String string)
	{
		id=string;
	}
	
	public void setOrder(int i)
	{
		order=i;
	}
	
	public void setTitle(String string)
	{
		title=string;
	}
	
	public void setFileName(String string)
	{
		fileName=string;
	}
	
	public void setXmlPath(String string)
	{
		xmlPath=string;
	}
	
	public String getId()
	{
		return id;
	}
	
	public int getOrder()
	{
		return order;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public String getXmlPath()
	{
		return xmlPath;
	}
}
