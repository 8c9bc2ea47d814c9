/*
 * Holds a title and three boolean flags (video, audio and adverts) that are set one by one. clone
 * returns a field-by-field copy, and since the fields are a string and primitives, the copy shares
 * nothing mutable with the original.
 */
package jp.co.dalvozo.mcmagazine.issue;

/**
 * All flags start false and title starts as "".
 */
public class Playback implements Cloneable 
{
	private String title = "";

	private boolean hasVideo = false;

	private boolean hasAudio = false;

	private boolean adverts = false;

	public void setTitle(String title) 
	{
		this.title = title;
	}

	public void setHasVideo(boolean hasVideo) 
	{
		this.hasVideo = hasVideo;
	}

	public void setHasAudio(boolean hasAudio) 
	{
		this.hasAudio = hasAudio;
	}

	public void setAdverts(boolean adverts) 
	{
		this.adverts = adverts;
	}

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
