package jp.co.dalvozo.mcmagazine.issue;

public class Display
{
	final Metadata owner;
	
	private String src;
	
	private String type;
	
	private int width;
	
	private int height;
	
	/**
	 * owner is fixed here. src and type start as "", and the size starts at 0 until it is
	 * set.
	 */
	public Display(Metadata owner)
	{
		this.owner=owner;
		
		src="";
		type="";
		width=0;
		height=0;
	}
	
	public void setWidth(int i)
	{
		width=i;
	}
	
	public void setSrc(String string)
	{
		src=string;
	}
	
	public void setHeight(int i)
	{
		height=i;
	}
	
	public void setType(String string)
	{
		type=string;
	}
}
