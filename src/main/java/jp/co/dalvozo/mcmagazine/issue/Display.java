package jp.co.dalvozo.mcmagazine.issue;

public class Display
{
	final Metadata owner;
	
	private String title;
	
	private String description;
	
	private int width;
	
	private int height;
	
	/**
	 * owner is fixed here. title and description start as "", and the size starts at 0 until it is
	 * set.
	 */
	public Display(Metadata owner)
	{
		this.owner=owner;
		
		title="";
		description="";
		width=0;
		height=0;
	}
	
	public void setWidth(int i)
	{
		width=i;
	}
	
	public void setTitle(String string)
	{
		title=string;
	}
	
	public void setHeight(int i)
	{
		height=i;
	}
	
	public void setDescription(String string)
	{
		description=string;
	}
}
