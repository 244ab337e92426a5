package uk.hd.video.player.model;

import java.util.List;

/**
 * Lazily created single shared holder of the item list and the selected directory id.
 */
public class MediaLibrary
{
	private static MediaLibrary instance;
	private List<MediaItem> items;
	private int directoryId;

	public static MediaLibrary getInstance ()
	{
		if(instance==null)
			instance=new MediaLibrary();
		return instance;
	}

	/**
	 * After this, the next getInstance() builds a new object with null items and directory id 0.
	 */
	public static void release ()
	{
		if(instance!=null)
			instance=null;
	}

	private MediaLibrary ()
	{
	}

	public void setDirectoryId (int directoryId)
	{
		this.directoryId=directoryId;
	}

	public int getDirectoryId ()
	{
		return directoryId;
	}

	public void setItems (List<MediaItem> items)
	{
		this.items=items;
	}

	public List<MediaItem> getItems ()
	{
		return items;
	}
}
