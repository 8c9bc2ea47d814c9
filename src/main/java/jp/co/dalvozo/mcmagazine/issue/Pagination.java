package jp.co.dalvozo.mcmagazine.issue;

public class Pagination
{
	/**
	 * Defaults to "left". setDirection stores any string.
	 */
	private String direction="left";
	
	private java.util.ArrayList sheets;
	
	public Pagination()
	{
		sheets = new java.util.ArrayList();
	}
	
	public String getDirection()
	{
		return direction;
	}
	
	public void setDirection(String string)
	{
		direction = string;
	}
	
	/**
	 * Returns the live list, not a copy, so callers change the sheets through it.
	 */
	public java.util.ArrayList getSheets()
	{
		return sheets;
	}
}
