/*
 * MetadataParser.parsePages fills this from an images element: directory, type, width and height
 * come from the file. The partition counts have no setters and keep their initial values.
 */
package jp.co.dalvozo.mcmagazine.metadata;

/**
 * The "images" element of a page XML: the tile folder (ending in "/"), the tile file type, the
 * size of one tile and the partitions per side of levels 1, 2 and 3, which are always 1, 2 and 4.
 */
public class LevelImages
{
	private String directory="";
	
	/**
	 * Used when the element has no type attribute.
	 */
	private String fileType="dx";
	
	private int basePixelWidth=0;
	
	private int basePixelHeight=0;
	
	private int level1Partitions=1;
	
	private int level2Partitions=2;
	
	/**
	 * With 1, 2 and 4 partitions per side, levels 1, 2 and 3 hold 1, 4 and 16 tiles. At 16 by 24
	 * pixels a tile, level 3 covers 64 by 96.
	 */
	private int level3Partitions=4;
	
	public void setDirectory(String string)
	{
		directory=string;
	}
	
	public void setFileType(String string)
	{
		fileType=string;
	}
	
	public void setBasePixelWidth(int i)
	{
		basePixelWidth=i;
	}
	
	public void setBasePixelHeight(int i)
	{
		basePixelHeight=i;
	}
	
	public String getDirectory()
	{
		return directory;
	}
	
	public String getFileType()
	{
		return fileType;
	}
	
	public int getBasePixelWidth()
	{
		return basePixelWidth;
	}
	
	public int getBasePixelHeight()
	{
		return basePixelHeight;
	}
	
	public int getLevel1Partitions()
	{
		return level1Partitions;
	}
	
	public int getLevel2Partitions()
	{
		return level2Partitions;
	}
	
	public int getLevel3Partitions()
	{
		return level3Partitions;
	}
}
