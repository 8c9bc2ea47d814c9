/*
 * A mutable holder that parsePages fills. levelImages stays null when the page XML has no images
 * element, so callers must check it; the rich media list always exists and may be empty.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * A page XML (pages_xml/pN.xml): the page id and number, its tile images and its rich media.
 */
public class PageDetail
{
	private String id="";
	
	private int pageNumber=0;
	
	private LevelImages levelImages=null;
	
	private RichMediaList richMediaList=new RichMediaList();
	
	public void setId(String string)
	{
		id=string;
	}
	
	public void setPageNumber(int i)
	{
		pageNumber=i;
	}
	
	public String getId()
	{
		return id;
	}
	
	public int getPageNumber()
	{
		return pageNumber;
	}
	
	public LevelImages getLevelImages()
	{
		return levelImages;
	}
	
	public RichMediaList getRichMediaList()
	{
		return richMediaList;
	}
	
	public void setLevelImages(LevelImages images)
	{
		levelImages=images;
	}
}
