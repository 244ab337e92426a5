package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Track and codec details of an item; equals() ignores codec, size, duration and bitrate.
 */
public class MediaDetails implements Serializable
{
	private boolean audio;
	private long durationMs;
	private int width;
	private int height;
	private long frameCount;
	private int channels;
	private long bitrate;
	private String codec=null;
	private String language;

	public MediaDetails ()
	{
	}

	public void setCodec (String codec)
	{
		this.codec=codec;
	}

	public int getChannels ()
	{
		return channels;
	}

	public long getBitrate ()
	{
		return bitrate;
	}

	public String getCodec ()
	{
		return codec;
	}

	public String getLanguage ()
	{
		return language;
	}

	// Equal when both channel counts are set and match; otherwise the languages decide.
	@Override
	public boolean equals(Object what)
	{
		if(what!=null && what instanceof MediaDetails)
		{
			MediaDetails check=(MediaDetails)what;
			// Matching nonzero channel counts win even if the languages differ: two details with 2
			// channels, one "en" and one "fr", are equal.
			return (channels!=0 && check.channels!=0
				&& channels==check.channels)
				|| (language!=null? language.equals(check.language)
					: check.language==null);
		}
		return false;
	}

	public long getFrameCount ()
	{
		return frameCount;
	}

	public long getDurationMs ()
	{
		return durationMs;
	}

	public int getHeight ()
	{
		return height;
	}

	public boolean isAudio ()
	{
		return audio;
	}

	public void setBitrate (long bitrate)
	{
		this.bitrate=bitrate;
	}

	public void setChannels (int channels)
	{
		this.channels=channels;
	}

	public void setHeight (int height)
	{
		this.height=height;
	}

  /**
   * A count of 0 means unset, so equals() falls back to the languages.
   */
  public MediaDetails (int channels)
	{
    this.channels=channels;
  }

	public int getWidth ()
	{
		return width;
	}

	public void setLanguage (String language)
	{
		this.language=language;
	}

	public void setDurationMs (long durationMs)
	{
		this.durationMs=durationMs;
	}

	public void setWidth (int width)
	{
		this.width=width;
	}

	public void setFrameCount (long frameCount)
	{
		this.frameCount=frameCount;
	}

  /**
   * Leaves channels at 0, so equals() compares these by language alone.
   */
  public MediaDetails (String codec, String language)
	{
    this.codec=codec;
    this.language=language;
  }

	public void setAudio (boolean audio)
	{
		this.audio=audio;
	}
}
