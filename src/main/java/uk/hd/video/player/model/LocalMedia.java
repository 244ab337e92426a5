package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Item type 1; getUriString() turns its path into a file URI.
 */
public class LocalMedia extends MediaItem implements Serializable
{
	private String directory;

  public LocalMedia()
  {
		super(1);
  }

	public void setDirectory (String directory)
	{
		this.directory=directory;
	}
	
	public String getDirectory ()
	{
		return directory;
	}
}
