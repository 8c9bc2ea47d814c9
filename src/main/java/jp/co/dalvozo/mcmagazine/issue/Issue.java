package jp.co.dalvozo.mcmagazine.issue;

public class Issue
{
	private DocumentInfo documentInfo;
	
	private String name="";
	
	private ChapterIndex chapters;
	
	private String namespace="http://www.publisher.example/2010/issue";
	
	private ResourceTable resources;
	
	private String mimeType="application/x-vnd.dalvozo.morissue";
	
	private ManifestIndex settings; 
	
	private Pagination layout;
	
	/**
	 * Every part is created here and none of them has a setter, so these five getters never return
	 * null.
	 */
	public Issue()
	{
		documentInfo = new DocumentInfo();
		chapters = new ChapterIndex();
		resources = new ResourceTable();
		settings = new ManifestIndex();
		layout = new Pagination();
	}
	
	public DocumentInfo getDocumentInfo()
	{
		return documentInfo;
	}
	public void setName(String name)
	{
		this.name=name;
	}
	
	public ChapterIndex getChapters()
	{
		return chapters;
	}
	
	/**
	 * Replaces the default namespace with any string, including null.
	 */
	public void setNamespace(String string)
	{
		namespace = string;
	}
	
	public ResourceTable getResources()
	{
		return resources;
	}
	
	public void setMimeType(String string)
	{
		mimeType = string;
	}
	
	public ManifestIndex getSettings()
	{
		return settings;
	}
	
	public Pagination getLayout()
	{
		return layout;
	}
}
