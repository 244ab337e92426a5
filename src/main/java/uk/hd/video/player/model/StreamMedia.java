package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Item type 2 marks a stream, as LocalMedia passes 1; getType() returns it.
 */
public class StreamMedia extends MediaItem implements Serializable
{
	private String url;
  private String referer;
  private long albumId;

  public StreamMedia ()
  {
		super(2);
  }

	public void setAlbumId(long albumId)
	{
		this.albumId=albumId;
	}

	public void setUrl(String url)
	{
		this.url=url;
	}

	public void setReferer(String referer)
	{
		this.referer=referer;
	}

	public String getUrl ()
	{
		return url;
	}

	public long getAlbumId ()
	{
		return albumId;
	}

	public String getReferer ()
	{
		return referer;
	}
}
