package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Audio track settings; a fresh Track has index 0, which equals() treats as unset.
 */
public class Track implements Serializable
{
	private String label;
	private int channels;
	private long offset;
	private float volume;
	private float speed;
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

	public int getChannels ()
	{
		return channels;
	}

	public long getOffset ()
	{
		return offset;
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

	public Track (String label, int channels, float volume, float speed)
	{
		this.label		=label;
		this.channels	=channels;
		this.volume		=volume;
		this.speed		=speed;
	}

	public void setLabel (String label)
	{
		this.label=label;
	}

	public void setChannels (int channels)
	{
		this.channels=channels;
	}

	public float getSpeed ()
	{
		return speed;
	}

	public void setVolume (float volume)
	{
		this.volume=volume;
	}

	public void setSpeed (float speed)
	{
		this.speed=speed;
	}

	public void setOffset (long offset)
	{
		this.offset=offset;
	}

	/**
	 * Volume and speed stay 0 here.
	 */
	public Track (String label)
	{
		this.label=label;
	}
}
