/*
 * The constructor creates an empty DocumentInfo, ChapterIndex, ResourceTable, ManifestIndex and
 * Pagination. The getters hand out those same instances, so callers fill the issue by changing
 * them in place. Namespace and MIME type start with fixed strings that setters can replace, and
 * version starts as "".
 */
package jp.co.dalvozo.mcmagazine.issue;

public class Issue
{
	private DocumentInfo documentInfo;
	
	private String version="";
	
	private ChapterIndex chapters;
	
	private String namespace="http://www.publisher.example/2010/issue";
	
	private ResourceTable resources;
	
	private String mimeType="application/x-vnd.dalvozo.morissue";
	
	private ManifestIndex assets; 
	
	private Pagination sheets;
	
	public Issue()
	{
		documentInfo = new DocumentInfo();
		chapters = new ChapterIndex();
		resources = new ResourceTable();
		assets = new ManifestIndex();
		sheets = new Pagination();
	}
	
	public DocumentInfo getDocumentInfo()
	{
		return documentInfo;
	}
	public void setVersion(String version)
	{
		this.version=version;
	}
	
	public ChapterIndex getChapters()
	{
		return chapters;
	}
	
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
	
	public ManifestIndex getAssets()
	{
		return assets;
	}
	
	public Pagination getSheets()
	{
		return sheets;
	}
}
