package jp.co.dalvozo.mcmagazine.issue;

public class Pagination
{
	/**
	 * Defaults to "left". setDirection stores any string.
	 */
	private String direction="left";
	
	private java.util.ArrayList spreads;
	
	public Pagination()
	{
		spreads = new java.util.ArrayList();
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
	 * Returns the live list, not a copy, so callers change the spreads through it.
	 */
	public java.util.ArrayList getSpreads()
	{
		return spreads;
	}
}
