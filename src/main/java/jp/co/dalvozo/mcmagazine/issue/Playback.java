package jp.co.dalvozo.mcmagazine.issue;

/**
 * All flags start false and source starts as "".
 */
public class Playback implements Cloneable 
{
	private String source = "";

	private boolean loop = false;

	private boolean autoplay = false;

	private boolean muted = false;

	public void setSource(String source) 
	{
		this.source = source;
	}

	public void setLoop(boolean loop) 
	{
		this.loop = loop;
	}

	public void setAutoplay(boolean autoplay) 
	{
		this.autoplay = autoplay;
	}

	public void setMuted(boolean muted) 
	{
		this.muted = muted;
	}

	/**
	 * Only a String and booleans, so this shallow copy is independent of the original.
	 */
	public Object clone() 
	{
		try
		{
			return super.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			throw new InternalError(e.toString()); // 本来起こり得ない
		}
	}
}
