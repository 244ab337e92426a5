/*
 * Reads audio and video rows from the Android MediaStore into StreamMedia and LocalMedia objects,
 * and deletes or renames the matching files. queryAudio and queryVideo run a ContentResolver query
 * with a fixed column projection. The FromCursor methods convert every row and the first methods
 * only the first row, while getAudio, getVideo, getAll and getByPath join a query to a conversion
 * and close the cursor. Deletion combines MediaDatabase lookups, java.io.File deletes and
 * ContentResolver deletes, and renameFile asks the media scanner to rescan both paths.
 */
package uk.hd.video.player.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.StreamMedia;
import uk.hd.video.player.util.PathUtils;
import uk.hd.video.player.util.permissions.ExcludedFolders;

public class MediaStoreHelper
{

    /**
     * Held weakly; each method that reaches the resolver, a broadcast or MediaDatabase calls
     * context.get().
     */
    private WeakReference<Context> context;

    /**
     * Columns read by videoFromCursor and firstVideo; a conversion that asks for a column missing
     * here fails in getColumnIndexOrThrow, and the row is skipped.
     */
    private String[] videoProjection =
            {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.RESOLUTION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.MIME_TYPE
            };

    /**
     * Columns read by audioFromCursor and firstAudio; compared with the video projection it adds
     * ARTIST, ALBUM and ALBUM_ID and leaves out RESOLUTION.
     */
    private String[] audioProjection =
            {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.MIME_TYPE
            };

    public MediaStoreHelper(Context context)
    {
        this.context = new WeakReference<>(context);
    }

    /**
     * With null selection, arguments and sort order every audio row comes back in the provider's
     * default order; getByPath passes a DATA = ? selection with the path as its argument instead.
     */
    private Cursor queryAudio(String selection, String[] selectionArgs, String sortOrder)
    {
        ContentResolver resolver = context.get().getContentResolver();
        return resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection,
                selection, selectionArgs, sortOrder);
    }

    private Cursor queryVideo(String selection, String[] selectionArgs, String sortOrder)
    {
        ContentResolver resolver = context.get().getContentResolver();
        return resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection,
                selection, selectionArgs, sortOrder);
    }

    /**
     * Walks every remaining row with moveToNext, so a fresh query cursor, positioned before the
     * first row, is read in full; each row has its own try, so one bad row is printed and skipped
     * while the rest still load.
     */
    private List<StreamMedia> audioFromCursor(Cursor cursor)
    {
        List<StreamMedia> mediaList = new ArrayList<>();

        while (cursor.moveToNext())
        {
            try
            {
                StreamMedia media = new StreamMedia();

                // A null id makes parseLong throw, and the row is skipped.
                media.setId(Long.parseLong(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID))));

                media.setTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));

                media.setArtistName(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));

                media.setAlbumName(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));

                // ThumbnailHelper reads ALBUM_ID back from getAlbumId to build the album art URI.
                media.setAlbumId(cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));

                media.setIdentifier(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));

                media.setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));

                media.setHidden(false);

                media.setContentUri(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(media.getId()))
                );

                // DATE_ADDED is stored in seconds; multiplying by 1000 gives milliseconds, e.g.
                // 1500 becomes 1500000.
                media.setDateAdded(Long.parseLong(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED))) * 1000);

                // MediaStore.Video.Media.SIZE and DURATION name the same columns as the audio
                // ones, so they resolve against audioProjection. The SIZE value goes into
                // setSize. A null leaves the field unset instead of throwing.
                String size = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                if (size != null)
                    media.setSize(Long.parseLong(size));

                String duration = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                if (duration != null)
                    media.setDuration(Long.parseLong(duration));

                String parent = PathUtils.getParentPath(media.getIdentifier());

                // Rows whose parent folder is listed in ExcludedFolders.excluded are read but not
                // added.
                if (!ExcludedFolders.excluded.contains(parent))
                {
                    mediaList.add(media);
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return mediaList;
    }

    /**
     * Same row-by-row scheme as audioFromCursor for the video projection: it adds RESOLUTION, has
     * no artist or album fields, and skips failing rows.
     */
    private List<LocalMedia> videoFromCursor(Cursor cursor)
    {
        List<LocalMedia> mediaList = new ArrayList<>();

        while (cursor.moveToNext())
        {
            try
            {
                LocalMedia media = new LocalMedia();

                // A null or non-numeric id throws here and the row is skipped.
                media.setId(Long.parseLong(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID))));

                media.setTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));

                media.setResolution(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));

                media.setIdentifier(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                media.setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));

                media.setHidden(false);

                media.setContentUri(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(media.getId()))
                );

                media.setDateAdded(Long.parseLong(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))) * 1000);

                String size = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                // SIZE and DURATION are optional: null leaves the field unset, but a non-numeric
                // value still throws and drops the row.
                if (size != null)
                    media.setSize(Long.parseLong(size));

                String duration = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                if (duration != null)
                    media.setDuration(Long.parseLong(duration));

                String parent = PathUtils.getParentPath(media.getIdentifier());

                if (!ExcludedFolders.excluded.contains(parent))
                {
                    mediaList.add(media);
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return mediaList;
    }

    /**
     * Reads only the first row and returns null when the cursor is empty. media is created before
     * the columns are read, so when a column fails the partly filled object is still returned. No
     * ExcludedFolders check is made here.
     */
    public StreamMedia firstAudio(Cursor cursor)
    {
        StreamMedia media = null;

        if (cursor.moveToFirst())
        {
            try
            {
                media = new StreamMedia();

                media.setId(Long.parseLong(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID))));

                media.setTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));

                media.setArtistName(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));

                media.setAlbumName(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));

                media.setAlbumId(cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));

                media.setIdentifier(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));

                media.setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));

                media.setHidden(false);

                media.setContentUri(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(media.getId()))
                );

                // parseLong with radix 10 parses the same way as the one-argument form in
                // audioFromCursor; the seconds value becomes milliseconds.
                media.setDateAdded(Long.parseLong(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)), 10)*1000);

                String size = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                if (size != null)
                    media.setSize(Long.parseLong(size));

                String duration = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                if (duration != null)
                    media.setDuration(Long.parseLong(duration));

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return media;
    }

    /**
     * Video counterpart of firstAudio: null for an empty cursor, otherwise a LocalMedia filled up
     * to the first failing column, with no ExcludedFolders check.
     */
    public LocalMedia firstVideo(Cursor cursor)
    {
        LocalMedia media = null;

        if (cursor.moveToFirst())
        {
            try
            {
                media = new LocalMedia();

                media.setId(Long.parseLong(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID))));

                media.setTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));

                media.setResolution(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));

                media.setIdentifier(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                media.setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));

                media.setHidden(false);

                media.setContentUri(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(media.getId()))
                );

                media.setDateAdded(Long.parseLong(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)), 10)*1000);

                String size = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                if (size != null)
                    media.setSize(Long.parseLong(size));

                String duration = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                if (duration != null)
                    media.setDuration(Long.parseLong(duration));

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return media;
    }

    /**
     * Videos come first, then audio, each in the order its query returns them.
     */
    public List<MediaItem> getAll()
    {
        List<MediaItem> mediaList = new ArrayList<>();
        mediaList.addAll(getVideo());
        mediaList.addAll(getAudio());

        return mediaList;
    }

    public List<MediaItem> getAudio()
    {
        List<MediaItem> mediaList = new ArrayList<>();
        // A null cursor, which ContentResolver.query can return, gives an empty list; the cursor
        // is closed only after the conversion has read every row.
        Cursor cursor = queryAudio(null, null, null);

        if (cursor != null)
        {
            mediaList.addAll(audioFromCursor(cursor));
            cursor.close();
        }

        return mediaList;
    }

    public List<MediaItem> getVideo()
    {
        List<MediaItem> mediaList = new ArrayList<>();
        Cursor cursor = queryVideo(null, null, null);

        if (cursor != null)
        {
            mediaList.addAll(videoFromCursor(cursor));
            cursor.close();
        }

        return mediaList;
    }

    /**
     * The path must equal the DATA column exactly; only the first matching row is converted, and
     * null comes back when no row matches.
     */
    public MediaItem getByPath(String path, int file_type)
    {
        MediaItem item;
        Cursor cursor;
        // type 1 is video, anything else is looked up as audio
        if (file_type == 1) {
            cursor = queryVideo(MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null);
            item = firstVideo(cursor);
        } else {
            cursor = queryAudio(MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
            item = firstAudio(cursor);
        }

        cursor.close();

        return item;
    }

    /**
     * Returns false when the source is missing or File.renameTo fails, and nothing is broadcast
     * then; on success a scan request goes out for the old path and for the new one.
     */
    public boolean renameFile(String source, String destination)
    {
        boolean success = false;
        File from = new File(source);
        File to = new File(destination);

        if (from.exists())
        {
            success = from.renameTo(to);
            if (success)
            {
                context.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(from)));
                context.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(to)));
            }
        }

        return success;
    }

    /**
     * mediaType picks the MediaDatabase lookup: MediaItem.class for all media, LocalMedia.class
     * for videos and any other class for audio. Only the directory's direct files and their media
     * store rows are deleted. true comes back only for MediaItem.class, and only when the
     * directory itself is then deleted.
     */
    public boolean deleteDirectory(String directoryPath, Class mediaType)
    {
        boolean success;
        MediaDatabase mediaDatabase = new MediaDatabase(context.get());
        File directory = new File(directoryPath);

        if (directory.exists() && directory.isDirectory())
        {
            List<MediaItem> mediaList = null;

            if (mediaType.equals(MediaItem.class))
                mediaList = mediaDatabase.getMediaInDirectory(directoryPath);

            else if (mediaType.equals(LocalMedia.class))
                mediaList = mediaDatabase.getVideosInDirectory(directoryPath);

            else
                mediaList = mediaDatabase.getAudiosInDirectory(directoryPath);

            // A null list from the database ends the call with false before any file is touched.
            if (mediaList == null)
                return false;

            for (MediaItem item: mediaList)
            {
                // Keeps only direct children, matched in any letter case: for /sdcard/Movies/a.mp4
                // getParent() is /sdcard/Movies, which matches directoryPath /sdcard/Movies, while
                // /sdcard/Movies/Clips/b.mp4 does not.
                if (new File(item.getIdentifier()).getParent().equalsIgnoreCase(directoryPath))
                {
                    File media = new File(item.getIdentifier());

                    if (media.exists())
                    {
                        media.delete();
                    }

                    // The file was handled just above, so only the media store rows are removed
                    // here.
                    deleteMedia(item.getId(), false);
                }
            }
        }

        // The && skips directory.delete() for any other type. File.delete removes a directory only
        // when it is empty, so any file left behind, such as one in a subfolder, makes this false.
        // A path that does not exist skips the loop and also gives false.
        success = mediaType.equals(MediaItem.class) && directory.delete();

        return success;
    }

    /**
     * With deleteFile true the file path comes from MediaDatabase and the file is deleted first; a
     * null or empty path skips that step, but the media store rows are still removed.
     */
    public void deleteMedia(Long mediaId, boolean deleteFile)
    {
        File file;

        if (deleteFile)
        {
            String mediaPath = (new MediaDatabase(context.get())).getMediaPath(mediaId);

            if (mediaPath != null && !mediaPath.isEmpty())
            {
                file = new File(mediaPath);

                if (file.exists())
                {
                    file.delete();
                }
            }
        }

        try
        {
            ContentResolver contentResolver = context.get().getContentResolver();
            // The row is removed through the video and the audio content URI with this id (one id
            // space: only the matching type's row goes). Resolver errors are logged and not rethrown.
            contentResolver.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mediaId), null, null);
            contentResolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mediaId), null, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void deleteMediaList(List<Long> mediaIdList)
    {
        // Each id goes through deleteMedia with deleteFile true, so files and media store rows are
        // removed one id at a time, in list order.
        for (Long id: mediaIdList)
        {
            deleteMedia(id, true);
        }
    }

}
