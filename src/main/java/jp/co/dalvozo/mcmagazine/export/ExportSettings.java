package jp.co.dalvozo.mcmagazine.export;

import java.io.Serializable;

/**
 * Serializable so the settings can be saved and restored as a whole. Every string field starts as
 * "", never null.
 */
public class ExportSettings implements Serializable 
{

	private String directory = "";
	
	private String fileName = "";
	
	private String format = "";
	
	/**
	 * The default is 80. setQuality stores whatever int it is given.
	 */
	private int quality = 80;
	
	public String getDirectory()
	{
		return directory;
	}
	
	public void setQuality(int quality)
	{
		this.quality=quality;
	}
	
	public void setDirectory(String directory)
	{
		this.directory = directory;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public String getFormat()
	{
		return format;
	}
	
	public void setFormat(String format)
	{
		this.format = format;
	}
	
	public int getQuality()
	{
		return quality;
	}
}
