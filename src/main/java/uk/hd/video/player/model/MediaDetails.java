package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * A stored media directory with its video and audio counts and sizes; equals() ignores all but id
 * and path.
 */
public class MediaDetails implements Serializable
{
	private boolean hidden;
	private long videoSize;
	private int audioCount;
	private int videoCount;
	private long audioSize;
	private int id;
	private long lastModified;
	private String name;
	private String path;

	public MediaDetails ()
	{
	}

	public void setName (String name)
	{
		this.name=name;
	}

	public int getId ()
	{
		return id;
	}

	public long getLastModified ()
	{
		return lastModified;
	}

	public String getName ()
	{
		return name;
	}

	public String getPath ()
	{
		return path;
	}

	// Equal when both ids are set and match; otherwise the paths decide.
	@Override
	public boolean equals(Object what)
	{
		if(what!=null && what instanceof MediaDetails)
		{
			MediaDetails check=(MediaDetails)what;
			// Matching nonzero ids win even if the paths differ.
			return (id!=0 && check.id!=0
				&& id==check.id)
				|| (path!=null? path.equals(check.path)
					: check.path==null);
		}
		return false;
	}

	public long getAudioSize ()
	{
		return audioSize;
	}

	public long getVideoSize ()
	{
		return videoSize;
	}

	public int getVideoCount ()
	{
		return videoCount;
	}

	public boolean isHidden ()
	{
		return hidden;
	}

	public void setLastModified (long lastModified)
	{
		this.lastModified=lastModified;
	}

	public void setId (int id)
	{
		this.id=id;
	}

	public void setVideoCount (int videoCount)
	{
		this.videoCount=videoCount;
	}

  /**
   * An id of 0 means unset, so equals() falls back to the paths.
   */
  public MediaDetails (int id)
	{
    this.id=id;
  }

	public int getAudioCount ()
	{
		return audioCount;
	}

	public void setPath (String path)
	{
		this.path=path;
	}

	public void setVideoSize (long videoSize)
	{
		this.videoSize=videoSize;
	}

	public void setAudioCount (int audioCount)
	{
		this.audioCount=audioCount;
	}

	public void setAudioSize (long audioSize)
	{
		this.audioSize=audioSize;
	}

  /**
   * Leaves id at 0, so equals() compares these by path alone.
   */
  public MediaDetails (String name, String path)
	{
    this.name=name;
    this.path=path;
  }

	public void setHidden (boolean hidden)
	{
		this.hidden=hidden;
	}
}
