package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Item type 1; getThumbnailUriString() turns its thumbnail path into a file URI.
 */
public class LocalMedia extends MediaItem implements Serializable
{
	private String resolution;

  public LocalMedia()
  {
		super(1);
  }

	public void setResolution (String resolution)
	{
		this.resolution=resolution;
	}
	
	public String getResolution ()
	{
		return resolution;
	}
}
