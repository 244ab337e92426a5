package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Saved playback state of a media path; a fresh Track has id 0, which equals() treats as unset.
 */
public class Track implements Serializable
{
	private String mediaPath;
	private int position;
	private long time;
	private float volume;
	private float brightness;
	private int id;

	public Track ()
	{
	}

	public void setId (int id)
	{
		this.id=id;
	}

	public String getMediaPath ()
	{
		return mediaPath;
	}

	public int getPosition ()
	{
		return position;
	}

	public long getTime ()
	{
		return time;
	}

	public float getVolume ()
	{
		return volume;
	}

	// Equal when both ids are set and match; otherwise the media paths decide.
	@Override
	public boolean equals(Object what)
	{
		if(what!=null && what instanceof Track)
		{
			Track check=(Track)what;
			// Matching nonzero ids win over media paths; otherwise equal media paths, or two null
			// media paths, make tracks equal even if their ids differ.
			return (id!=0 && check.id!=0
				&& id==check.id) || (mediaPath!=null?
					mediaPath.equals(check.mediaPath): check.mediaPath==null);
		}
		return false;
	}

	public Track (String mediaPath, int position, float volume, float brightness)
	{
		this.mediaPath	=mediaPath;
		this.position	=position;
		this.volume		=volume;
		this.brightness	=brightness;
	}

	public void setMediaPath (String mediaPath)
	{
		this.mediaPath=mediaPath;
	}

	public void setPosition (int position)
	{
		this.position=position;
	}

	public float getBrightness ()
	{
		return brightness;
	}

	public void setVolume (float volume)
	{
		this.volume=volume;
	}

	public void setBrightness (float brightness)
	{
		this.brightness=brightness;
	}

	public void setTime (long time)
	{
		this.time=time;
	}

	/**
	 * Volume and brightness stay 0 here.
	 */
	public Track (String mediaPath)
	{
		this.mediaPath=mediaPath;
	}
}
