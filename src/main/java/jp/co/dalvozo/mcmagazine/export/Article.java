/*
 * Holds an article's title, author and summary as serializable strings. Each getter returns
 * whatever its setter last stored, and all three start null until set.
 */
package jp.co.dalvozo.mcmagazine.export;

import java.io.Serializable;

public class Article implements Serializable
{

	private String title;

	private String author;

	private String summary;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}
}
