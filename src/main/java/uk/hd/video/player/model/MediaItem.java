/*
 * Base type for media entries. It holds ids, sizes, duration, display texts, MIME type, a saved
 * Track and the MediaDetails directory the item belongs to. Subclasses set type through
 * MediaItem(int): LocalMedia passes 1 and StreamMedia passes 2. equals() compares identifier
 * alone, so items with different ids but the same identifier match. contentUri and thumbnail are
 * held as strings, and each getter call turns them back into a Uri.
 */
package uk.hd.video.player.model;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public abstract class MediaItem implements Serializable
{
	private String identifier;
	private  long id;
	private long dateAdded;
	private long duration;
	/**
	 * Saved playback state for this item, or null when none has been attached.
	 */
	private Track track;
	private String mimeType;
	private long size;
	private String title;
	private String dateText;
	private String sizeText;
	private String durationText;
	// Kept as text, since Uri is not Serializable.
	private String contentUri;
	/**
	 * Directory record for this item; MediaDetails has its own equals() rules, and they play no
	 * part in MediaItem.equals().
	 */
	private MediaDetails details;
	/**
	 * Set to 1 by LocalMedia and 2 by StreamMedia; it stays 0 when the no-arg or identifier
	 * constructor is used.
	 */
	private int type;
	/**
	 * Raw text passed to setThumbnail(). getThumbnailUriString() and getThumbnailUri() read it in
	 * different ways, so the same value can give two different URIs.
	 */
	private String thumbnail;
	private boolean hidden;

	public MediaItem ()
	{
	}

	public void setDateText (String dateText)
	{
		this.dateText=dateText;
	}

	public String getDateText ()
	{
		return dateText;
	}

	public void setId (long id)
	{
		this.id=id;
	}

	public void setTitle (String title)
	{
		this.title=title;
	}

	public long getDuration ()
	{
		return duration;
	}

	/**
	 * Only identifier is compared, so type, id and details are ignored, and a LocalMedia and a
	 * StreamMedia with the same identifier are equal. Two items whose identifiers are both null
	 * are equal. null or a non-MediaItem gives false because instanceof fails.
	 */
	@Override
	public boolean equals (Object other)
	{
		return other instanceof MediaItem? identifier==null?
			((MediaItem)other).identifier==null:
			identifier.equals(((MediaItem)other).identifier): false;
	}

	public String getDurationText ()
	{
		return durationText;
	}

	public long getId ()
	{
		return id;
	}

	public Track getTrack ()
	{
		return track;
	}

	public String getMimeType ()
	{
		return mimeType;
	}

	public String getTitle ()
	{
		return title;
	}

	public String getIdentifier ()
	{
		return identifier;
	}

	public long getSize ()
	{
		return size;
	}

	public String getSizeText ()
	{
		return sizeText;
	}

	// Local items store a file path, others a URI string.
	public String getThumbnailUriString()
	{
		return thumbnail == null ? null : this instanceof LocalMedia ? Uri.fromFile(new File(thumbnail)).toString()
			: Uri.parse(thumbnail).toString();
	}

	public Uri getThumbnailUri ()
	{
		// Parses thumbnail as it stands, so a local file path gives a URI without a scheme, unlike
		// getThumbnailUriString().
		return thumbnail==null? null : Uri.parse(thumbnail);
	}

	public int getType ()
	{
		return type;
	}

	public boolean isHidden ()
	{
		return hidden;
	}

	/**
	 * Leaves type at 0, unlike MediaItem(int), which the subclasses use to set 1 or 2.
	 */
	public MediaItem (String identifier)
	{
		this.identifier=identifier;
	}

	public void setDateAdded (long dateAdded)
	{
		this.dateAdded=dateAdded;
	}

	public void setDuration (long duration)
	{
		this.duration=duration;
	}

	public long getDateAdded ()
	{
		return dateAdded;
	}

	public void setSize (long size)
	{
		this.size=size;
	}

	public void setIdentifier (String identifier)
	{
		this.identifier=identifier;
	}

	public void setSizeText (String sizeText)
	{
		this.sizeText=sizeText;
	}

	public void setThumbnail (String thumbnail)
	{
		this.thumbnail=thumbnail;
	}

	/**
	 * Parses the stored text into a new Uri on each call, or returns null if no URI was set.
	 */
	public Uri getContentUri ()
	{
		return contentUri==null? null : Uri.parse(contentUri);
	}

	public void setDurationText (String durationText)
	{
		this.durationText=durationText;
	}

	public void setMimeType (String mimeType)
	{
		this.mimeType=mimeType;
	}

	public MediaDetails getDetails ()
	{
		return details;
	}

	public MediaItem (int type)
	{
		this.type=type;
	}

	/**
	 * Stores the string form of the Uri; passing null clears the field, so getContentUri() then
	 * returns null.
	 */
	public void setContentUri (Uri contentUri)
	{
		this.contentUri=contentUri==null? null : contentUri.toString();
	}

	public void setHidden (boolean hidden)
	{
		this.hidden=hidden;
	}

	public void setDetails(MediaDetails details)
	{
		this.details=details;
	}

	public void setTrack (Track track)
	{
		this.track=track;
	}
}
