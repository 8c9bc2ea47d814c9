package jp.co.dalvozo.mcmagazine.issue;

/**
 * Spacing, indents and columns start at zero and fontFamily as "". The setters accept any value,
 * negative included.
 */
public class Typography implements Cloneable
{
	private String fontFamily="";
	
	private float letterSpacing=0.0f;
	
	private float wordSpacing=0;
	
	private float leftIndent=0;
	
	private float rightIndent=0;
	
	private int columns=0;
	
	public String getFontFamily()
	{
		return fontFamily;
	}
	
	public void setLetterSpacing(float letterSpacing)
	{
		this.letterSpacing=letterSpacing;
	}
	
	public void setColumns(int columns)
	{
		this.columns=columns;
	}
	
	public void setFontFamily(String fontFamily)
	{
		this.fontFamily=fontFamily;
	}
	
	public float getLetterSpacing()
	{
		return letterSpacing;
	}
	
	public void setWordSpacing(float wordSpacing)
	{
		this.wordSpacing=wordSpacing;
	}
	
	public float getWordSpacing()
	{
		return wordSpacing;
	}
	
	public void setLeftIndent(float leftIndent)
	{
		this.leftIndent=leftIndent;
	}
	
    /**
     * Only a String and primitives, so the copy is independent of the original.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString()); // 本来起こり得ない
        }
    }
	
	public float getLeftIndent()
	{
		return leftIndent;
	}
	
	public void setRightIndent(float rightIndent)
	{
		this.rightIndent=rightIndent;
	}
	
	public float getRightIndent()
	{
		return rightIndent;
	}
	
	public int getColumns()
	{
		return columns;
	}
}
