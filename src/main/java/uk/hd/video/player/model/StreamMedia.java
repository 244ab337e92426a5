/*
 * MediaItem of type 2, set by its constructor, that adds an album id, album name and artist name.
 * getThumbnailUriString() parses its thumbnail as a URI string rather than a file path.
 */
package uk.hd.video.player.model;

import java.io.Serializable;

public class StreamMedia extends MediaItem implements Serializable
{
	private String albumName;
  private String artistName;
  private long albumId;

  public StreamMedia ()
  {
		super(2);
  }

	public void setAlbumId(long albumId)
	{
		this.albumId=albumId;
	}

	public void setAlbumName(String albumName)
	{
		this.albumName=albumName;
	}

	public void setArtistName(String artistName)
	{
		this.artistName=artistName;
	}

	public String getAlbumName ()
	{
		return albumName;
	}

	public long getAlbumId ()
	{
		return albumId;
	}

	public String getArtistName ()
	{
		return artistName;
	}
}
