/*
 * Finds a thumbnail location for each media item and stores it. thumbnailPath sends a LocalMedia
 * item to the video thumbnails table and builds an album art content URI for any other item.
 * assignThumbnails sets that result on each item and writes it through
 * MediaDatabase.updateThumbnail.
 */
package uk.hd.video.player.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.List;

import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.StreamMedia;

public class ThumbnailHelper
{

    private WeakReference<Context> context;
    /**
     * Only the thumbnail file path column is read from the thumbnails table.
     */
    private static String[] DATA_PROJECTION =
            {
                    MediaStore.Video.Thumbnails.DATA,
            };

    public ThumbnailHelper(Context context)
    {
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    private static String albumArtUri(long albumId)
    {
        return ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"),
                albumId).toString();
    }

    private String videoThumbnailPath(MediaItem mediaItem)
    {
        try {
            // The returned Bitmap is not kept; the path comes only from the thumbnails table row
            // queried next.
            MediaStore.Video.Thumbnails.getThumbnail(
                    context.get().getContentResolver(),
                    mediaItem.getId(),
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);

            Cursor cursor = context.get().getContentResolver()
                        .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                DATA_PROJECTION,
                                MediaStore.Video.Thumbnails.VIDEO_ID +  " = " + mediaItem.getId(),
                                null, null);

            // The cursor is closed whether or not a row is found; any failure is printed, and null
            // is returned.
            if (cursor != null && cursor.moveToFirst())
            {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                cursor.close();
                return path;
            }
            if (cursor != null)
                cursor.close();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }


    public String thumbnailPath(MediaItem mediaItem)
    {
        if (mediaItem instanceof LocalMedia)
        {
            return videoThumbnailPath(mediaItem);
        } else
        {
            // Any item that is not LocalMedia is cast to StreamMedia, so another MediaItem subtype
            // throws ClassCastException here.
            return  albumArtUri(((StreamMedia)mediaItem).getAlbumId());
        }
    }

    public void assignThumbnails(List<MediaItem> mediaItems)
    {
        MediaDatabase mediaDatabase = new MediaDatabase(context.get());

        for (MediaItem item: mediaItems)
        {
            // An item with no thumbnail found gets null, and updateThumbnail is still called for
            // it.
            item.setThumbnail(thumbnailPath(item));
            mediaDatabase.updateThumbnail(item);
        }
    }

}
