package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Saved playback state of a media path; a fresh Track has index 0, which equals() treats as unset.
 */
public class Track implements Serializable
{
	private String label;
	private int position;
	private long time;
	private float volume;
	private float brightness;
	private int index;

	public Track ()
	{
	}

	public void setIndex (int index)
	{
		this.index=index;
	}

	public String getLabel ()
	{
		return label;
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

	// Equal when both indexes are set and match; otherwise the labels decide.
	@Override
	public boolean equals(Object what)
	{
		if(what!=null && what instanceof Track)
		{
			Track check=(Track)what;
			// Matching nonzero indexes win over labels; otherwise equal labels, or two null
			// labels, make tracks equal even if their indexes differ.
			return (index!=0 && check.index!=0
				&& index==check.index) || (label!=null?
					label.equals(check.label): check.label==null);
		}
		return false;
	}

	public Track (String label, int position, float volume, float brightness)
	{
		this.label		=label;
		this.position	=position;
		this.volume		=volume;
		this.brightness	=brightness;
	}

	public void setLabel (String label)
	{
		this.label=label;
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
	public Track (String label)
	{
		this.label=label;
	}
}
