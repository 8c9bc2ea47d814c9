/*
 * Holds an ordered list of slides with a width, height and position (default "top"), plus version,
 * namespace and MIME type strings. addSlide appends, so getSlide(i) returns the i-th slide added
 * and throws IndexOutOfBoundsException for an i outside 0 to size-1. getSlides returns the live
 * list.
 */
package jp.co.dalvozo.mcmagazine.issue;

public class Slideshow
{	
	private String version="";
	
	private String namespace="http://www.publisher.example/2010/issue/slideshow";
	
	private String mimeType="application/x-vnd.dalvozo.morissue.slideshow";
	
	private int width=0;
	
	private int height=0;
	
	private String position="top";
	
	private java.util.ArrayList slides;
	
	public Slideshow()
	{
		slides=new java.util.ArrayList();
	}
	
	public String getPosition()
	{
		return position;
	}
	
	public void setWidth(int i)
	{
		 width=i;
	}
	
	public void setVersion(String string)
	{
		version=string;
	}
	
	public void addSlide(PageEntry slide)
	{
		slides.add(slide);

	}
	
	public java.util.ArrayList getSlides()
	{
		return slides;
	}
	
	public void setHeight(int i)
	{
		height=i;
	}
	
	public void setNamespace(String string)
	{
		namespace=string;
	}
	
	public PageEntry getSlide(int i)
	{
		return (PageEntry)(slides.get(i));
	}
	
	public void setMimeType(String string)
	{
		mimeType=string;
	}
	
	public void setPosition(String string)
	{
		position=string;
	}
}
