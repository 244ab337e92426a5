package uk.hd.video.player.model;

import java.util.List;

/**
 * Lazily created single shared holder of the item list and the selected index.
 */
public class MediaLibrary
{
	private static MediaLibrary instance;
	private List<MediaItem> items;
	private int index;

	public static MediaLibrary getInstance ()
	{
		if(instance==null)
			instance=new MediaLibrary();
		return instance;
	}

	/**
	 * After this, the next getInstance() builds a new object with null items and index 0.
	 */
	public static void release ()
	{
		if(instance!=null)
			instance=null;
	}

	private MediaLibrary ()
	{
	}

	public void setIndex (int index)
	{
		this.index=index;
	}

	public int getIndex ()
	{
		return index;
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
