/*
 * Pairs an Article with a label string. Both start null, and the setters keep the given references
 * as they are.
 */
package jp.co.dalvozo.mcmagazine.export;

public class ArticleEntry
{
	private Article article;
	
	private String label;
	
	public Article getArticle()
	{
		return article;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public void setArticle(Article article)
	{
		this.article = article;
	}
	
	public String getLabel()
	{
		return label;
	}
	
}
