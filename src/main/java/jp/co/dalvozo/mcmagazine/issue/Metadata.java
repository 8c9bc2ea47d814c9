/*
 * Holds an issue's metadata: a cover Display, title and subtitle Contributors, a publisher
 * Contents, an author Navigation and a description CoverImage. It also keeps plain strings for
 * version, volume, number, keyword, genre1, genre2, rating, cover date and uid. The constructor
 * passes this object to each child, so every child's owner field points back here for its whole
 * life. The getters return the live children. The strings change only through setters and start as
 * "", except for the fixed namespace and MIME type defaults.
 */
package jp.co.dalvozo.mcmagazine.issue;

public class Metadata
{
	private Display cover;
	
	private Contributor title;
	
	private Contributor subtitle;
	
	private String version="";
	
	/**
	 * uri 
	 */
	private String namespace="http://www.publisher.example/2010/issue/metadata";
	
	private String mimeType="application/x-vnd.dalvozo.morissue.metadata";
	
	private Contents publisher;
	
	private String volume="";
	
	private Navigation author;
	
	private String number="";
	
	/**
	 * 範囲
	 */
	private String keyword="";
	
	private String genre1="";
	
	/**
	 * テーマ
	 */
	private String genre2="";
	
	/**
	 * 引用元
	 */
	private String rating="";
	
	/**
	 * 説明文
	 */
	private String coverDate="";
	    
	/**
	 * description meta data
	 */
	private CoverImage description;
	
	private String uid="";
	
	public Metadata()
	{
		// There are no setters for the six child objects, so the instances made here are the ones
		// the getters return for this object's whole life, never null.
		cover=new Display(this);
		// title and subtitle are separate Contributor objects with the same owner.
		title=new Contributor(this);
		subtitle=new Contributor(this);
		publisher=new Contents(this);
		author=new Navigation(this);
		description=new CoverImage(this);
	}
	
	public Display getCover()
	{
		return cover;
	}
	
	public void setVersion(String string)
	{
		version=string;
	}
	
	public Contributor getTitle()
	{
		return title;
	}
	
	public void setNamespace(String string)
	{
		namespace=string;
	}
	
	public Contributor getSubtitle()
	{
		return subtitle;
	}
	
	public void setMimeType(String string)
	{
		mimeType=string;
	}
	
	public Contents getPublisher()
	{
		return publisher;
	}
	
	public void setVolume(String string)
	{
		volume=string;
	}
	
	public Navigation getAuthor()
	{
		return author;
	}
	
	public void setNumber(String string)
	{
		number=string;
	}
	
	public CoverImage getDescription()
	{
		return description;
	}
	
	public void setKeyword(String string)
	{
		keyword=string;
	}
	
	public String getUid()
	{
		return uid;
	}
	
	public void setGenre1(String string)
	{
		genre1=string;
	}
	
	public void setGenre2(String string)
	{
		genre2=string;
	}
	
	public void setRating(String string)
	{
		rating=string;
	}
	
	public void setCoverDate(String string)
	{
		coverDate=string;
	}
	
	public void setUid(String string)
	{
		uid=string;
	}
}
