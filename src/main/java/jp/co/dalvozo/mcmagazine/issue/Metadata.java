package jp.co.dalvozo.mcmagazine.issue;

public class Metadata
{
	/**
	 * None of the six parts has a setter, and all are created in the constructor, so their getters
	 * never return null.
	 */
	private Display display;
	
	private Contributor creator;
	
	private Contributor publisher;
	
	private String identifier="";
	
	/**
	 * uri 
	 */
	private String namespace="http://www.publisher.example/2010/issue/metadata";
	
	private String mimeType="application/x-vnd.dalvozo.morissue.metadata";
	
	private Contents contents;
	
	private String language="";
	
	private Navigation navigation;
	
	private String rights="";
	
	/**
	 * 範囲
	 */
	private String coverage="";
	
	/**
	 * Stored as a plain string, neither parsed nor checked.
	 */
	private String date="";
	
	/**
	 * テーマ
	 */
	private String subject="";
	
	/**
	 * 引用元
	 */
	private String source="";
	
	/**
	 * 説明文
	 */
	private String description="";
	    
	/**
	 * cover image meta data
	 */
	private CoverImage cover;
	
	private String version="";
	
	/**
	 * Each part keeps this object as its final owner. By this point the field initializers above
	 * have already run, and the shown parts only store the reference.
	 */
	public Metadata()
	{
		display=new Display(this);
		// creator and publisher are separate Contributor objects with the same owner.
		creator=new Contributor(this);
		publisher=new Contributor(this);
		contents=new Contents(this);
		navigation=new Navigation(this);
		cover=new CoverImage(this);
	}
	
	public Display getDisplay()
	{
		return display;
	}
	
	public void setIdentifier(String string)
	{
		identifier=string;
	}
	
	public Contributor getCreator()
	{
		return creator;
	}
	
	public void setNamespace(String string)
	{
		namespace=string;
	}
	
	public Contributor getPublisher()
	{
		return publisher;
	}
	
	public void setMimeType(String string)
	{
		mimeType=string;
	}
	
	public Contents getContents()
	{
		return contents;
	}
	
	public void setLanguage(String string)
	{
		language=string;
	}
	
	public Navigation getNavigation()
	{
		return navigation;
	}
	
	public void setRights(String string)
	{
		rights=string;
	}
	
	public CoverImage getCover()
	{
		return cover;
	}
	
	public void setCoverage(String string)
	{
		coverage=string;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setDate(String string)
	{
		date=string;
	}
	
	public void setSubject(String string)
	{
		subject=string;
	}
	
	public void setSource(String string)
	{
		source=string;
	}
	
	public void setDescription(String string)
	{
		description=string;
	}
	
	public void setVersion(String string)
	{
		version=string;
	}
}
