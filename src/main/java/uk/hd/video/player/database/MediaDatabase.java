/*
 * Stores and reads the media index, the directory list and the per-path playback states in the
 * SQLite file opened through DatabaseHelper. One writable database handle lives in a static field
 * and is shared by all instances, while each instance creates its own MediaStoreHelper. A media
 * row links to its directory through the directory column, which holds a tbl_directory _id, and to
 * its playback state through its path matching media_path. toMediaList and getMedia rebuild those
 * links in Java when they turn rows into LocalMedia or StreamMedia objects. insertDirectories
 * should run before saveMedia, because saveMedia looks up each item's directory id at insert time
 * and stores 0 when the directory is not yet known.
 */
package uk.hd.video.player.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.media.MediaStoreHelper;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.StreamMedia;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.util.FileSizeFormatter;
import uk.hd.video.player.util.SqlUtils;
import uk.hd.video.player.util.TimeFormatter;

public class MediaDatabase {

    /**
     * Used only by saveMedia, which passes it the id of each entry that fails the completeness
     * check.
     */
    private MediaStoreHelper cache;

    /**
     * Static, so the handle opened by the first instance stays open and every later instance
     * reuses it.
     */
    private static SQLiteDatabase database;

    public MediaDatabase(Context context) {
        cache = new MediaStoreHelper(context);
        SQLiteOpenHelper helper = DatabaseHelper.getInstance(context);
        // Only the first construction opens the database; the helper lookup still runs each time
        // but returns the same shared helper.
        if (database == null) {
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Returns the _id of the directory whose path matches exactly, or 0 when there is none. The
     * path is appended through SqlUtils.escapeSql with no quotes added here, so that call must
     * produce the whole literal.
     */
    private int getDirectoryId(String path) {
        int directory = 0;
        String path_count_query = "SELECT _id FROM tbl_directory WHERE path=" + SqlUtils.escapeSql(path);
        Cursor cursor = database.rawQuery(path_count_query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                directory = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return directory;
    }

    /**
     * Rewrites the row stored under the old path, then moves its playback state to the new
     * identifier. The column mapping matches saveMedia and toMediaList.
     */
    public void updateMedia(MediaItem media, String path) {
        // Only the columns put here change, so thumbnail and directory keep their stored values.
        // Putting _id lets the row take the item's current id.
        ContentValues updated_values = new ContentValues();
        updated_values.put("_id", media.getId());
        updated_values.put("name", media.getTitle());
        updated_values.put("date_added", media.getDateAdded());
        updated_values.put("duration", media.getDuration());
        updated_values.put("size", media.getSize());
        updated_values.put("path", media.getIdentifier());
        updated_values.put("content_uri", String.valueOf(media.getContentUri()));
        updated_values.put("mime", media.getMimeType());
        updated_values.put("type", media.getType());
        updated_values.put("is_hidden", (media.isHidden()) ? 1 : 0);

        // Local items write resolution and leave the album columns alone; any other item is cast
        // to StreamMedia and writes album, album id and artist instead.
        if (media instanceof LocalMedia) {
            updated_values.put("resolution", ((LocalMedia) media).getResolution());
        } else {
            updated_values.put("album", ((StreamMedia) media).getAlbumName());
            updated_values.put("album_id", ((StreamMedia) media).getAlbumId());
            updated_values.put("artist", ((StreamMedia) media).getArtistName());
        }
        // The row is found by the old path, while the path column gets the new identifier; when
        // nothing matches, no row changes.
        database.update("tbl_media", updated_values, "path=" + SqlUtils.escapeSql(path), null);

        // Looked up by the old path, since tbl_state is keyed by media_path; updatePlaybackState
        // then rewrites media_path to the new identifier.
        Track playbackState = getPlaybackState(path);
        if (playbackState != null) {
            playbackState.setMediaPath(media.getIdentifier());
            updatePlaybackState(playbackState, path);
        }
    }

    /**
     * The state is deleted before the media row because deletePlaybackState finds the path by
     * reading tbl_media by id. Deleting the row first would leave it nothing to look up.
     */
    public void deleteMedia(List<Long> mediaIds) {
        for (Long mediaId : mediaIds) {
            deletePlaybackState(mediaId);
            // The id is quoted as text, but it still matches the INTEGER _id column because SQLite
            // applies the column's numeric affinity to the literal.
            database.delete("tbl_media", "_id='" + mediaId + "'", null);
        }
    }

    /**
     * Type 2 rows, newest first; like every toMediaList caller, this returns null rather than an
     * empty list when no row matches.
     */
    public List<MediaItem> getAudios() {
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_media WHERE type='2' ORDER BY date_added DESC", null);
        return toMediaList(cursor);
    }


    /**
     * Inserts the new items in one transaction with one reused compiled statement, and returns
     * true only if at least one row was actually written. It returns false when every item was
     * skipped or the list was empty.
     */
    public boolean saveMedia(List<MediaItem> media) {
        boolean updateState = false;
        database.beginTransaction();
        // OR REPLACE can only fire on an _id conflict here, because items whose path is already
        // stored are skipped below. A new path that reuses an existing _id replaces that older
        // row.
        SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO tbl_media(_id, " +
                "name, " +
                "date_added, " +
                "duration, " +
                "size, " +
                "path, " +
                "content_uri, " +
                "mime, " +
                "type, " +
                "is_hidden, " +
                "thumbnail, " +
                "directory, " +
                "resolution, " +
                "album, album_id, artist" + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        for (MediaItem object : media) {
            // Incomplete entries are not stored
            if (object.getTitle() == null || object.getDuration() == 0 || object.getSize() == 0) {
                // Besides being skipped, each such item's id is handed to cache.deleteMedia.
                cache.deleteMedia(object.getId(), true);
                continue;
            }
            if (hasMediaWithPath(object.getIdentifier())) {
                // An already stored path is left unchanged rather than refreshed, so changed
                // metadata has to go through updateMedia.
                continue;
            }
            // getDetails must not be null.
            int directory = getDirectoryId(object.getDetails().getPath());
            // The bind indexes follow the column order of the INSERT above: 1 to 12 are shared
            // fields and 13 to 16 depend on the item's class.
            statement.bindLong(1, object.getId());
            statement.bindString(2, (object.getTitle() == null) ? "" : object.getTitle());

            statement.bindLong(3, object.getDateAdded());
            statement.bindLong(4, object.getDuration());
            statement.bindLong(5, object.getSize());

            statement.bindString(6, (object.getIdentifier() == null) ? "" : object.getIdentifier());
            // String.valueOf turns a null Uri into the text "null", which toMediaList later parses
            // back into a Uri object instead of a null.
            statement.bindString(7, String.valueOf(object.getContentUri()));
            statement.bindString(8, (object.getMimeType() == null) ? "" : object.getMimeType());

            statement.bindLong(9, object.getType());
            statement.bindLong(10, (object.isHidden()) ? 1 : 0);

            statement.bindString(11, (object.getThumbnailUriString() == null) ? "" : object.getThumbnailUriString());
            statement.bindLong(12, directory);

            // Local items fill resolution and bind NULL to the album columns, while other items do
            // the reverse. Each of the 16 placeholders gets an explicit value on every row.
            if (object instanceof LocalMedia) {
                LocalMedia localMedia = (LocalMedia) object;
                String resolution = (localMedia.getResolution() != null) ? localMedia.getResolution() : "";
                statement.bindString(13, resolution);
                statement.bindNull(14);
                statement.bindNull(15);
                statement.bindNull(16);
            } else {
                statement.bindNull(13);
                StreamMedia streamMedia = (StreamMedia) object;
                statement.bindString(14, streamMedia.getAlbumName() != null ? streamMedia.getAlbumName() : "");
                statement.bindLong(15, streamMedia.getAlbumId());
                statement.bindString(16, streamMedia.getArtistName() != null ? streamMedia.getArtistName() : "");
            }

            statement.execute();
            // clearBindings resets the reused statement so no value from this item carries over to
            // the next one.
            statement.clearBindings();
            if (!updateState) {
                updateState = true;
            }
        }
        statement.close();
        // The inserts commit together here, so a long list is written in one transaction rather
        // than one per row.
        database.setTransactionSuccessful();
        database.endTransaction();
        return updateState;
    }

    /**
     * Removes only the media row; any tbl_state entry for the same path stays, unlike with
     * deleteMedia.
     */
    public void deleteMediaByPath(String path) {
        database.delete("tbl_media", "path=" + SqlUtils.escapeSql(path), null);
    }

    public List<MediaItem> getVideos() {
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_media WHERE type='1' ORDER BY date_added DESC", null);
        return toMediaList(cursor);
    }

    public List<MediaItem> getMediaInDirectory(String path) {
        // The inner join drops media whose directory is 0 or points at a deleted directory, so
        // such rows never appear in directory listings.
        Cursor cursor = database.rawQuery("SELECT m.* FROM tbl_media AS m JOIN tbl_directory AS d ON m.directory = d._id WHERE d.path=" + SqlUtils.escapeSql(path) + " ORDER BY m.date_added DESC", null);
        return toMediaList(cursor);
    }

    /**
     * Returns null when no state is stored for the path.
     */
    public Track getPlaybackState(String path) {
        // Reads at most the first matching row; the returned Track takes its path from the
        // argument rather than from the column.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_state WHERE media_path=" + SqlUtils.escapeSql(path), null);
        Track state = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                state = new Track();
                state.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                state.setMediaPath(path);
                state.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                state.setVolume(cursor.getFloat(cursor.getColumnIndex("volume")));
                state.setBrightness(cursor.getFloat(cursor.getColumnIndex("brightness")));
                state.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            }
            cursor.close();
        }
        return state;
    }

    public List<MediaItem> getVideosInDirectory(String path) {
        // The unqualified type resolves to m.type, because tbl_directory has no column of that
        // name.
        Cursor cursor = database.rawQuery("SELECT m.* FROM tbl_media AS m JOIN tbl_directory AS d ON m.directory = d._id WHERE d.path=" + SqlUtils.escapeSql(path) + " AND type='1' ORDER BY m.date_added DESC", null);
        return toMediaList(cursor);
    }

    /**
     * Returns null when no row has that id; deletePlaybackState relies on this lookup.
     */
    public String getMediaPath(long id) {
        String path = null;
        Cursor cursor = database.rawQuery("SELECT path FROM tbl_media WHERE _id='" + id + "'", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex("path"));
            }
            cursor.close();
        }
        return path;
    }

    public List<MediaItem> getAudiosInDirectory(String path) {
        Cursor cursor = database.rawQuery("SELECT m.* FROM tbl_media AS m JOIN tbl_directory AS d ON m.directory = d._id WHERE d.path=" + SqlUtils.escapeSql(path) + " AND type='2' ORDER BY m.date_added DESC", null);
        return toMediaList(cursor);
    }

    public List<MediaItem> getAudiosByDirectoryId(int directoryId) {
        // Filters on the stored directory id directly, with no join, so the caller must already
        // know the tbl_directory _id.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_media WHERE type='2' AND directory='" + directoryId + "' ORDER BY date_added DESC", null);
        return toMediaList(cursor);
    }

    public List<MediaItem> getVideosByDirectoryId(int directoryId) {
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_media WHERE type='1' AND directory='" + directoryId + "' ORDER BY date_added DESC", null);
        return toMediaList(cursor);
    }

    /**
     * Loads every directory (type 3) and every playback state once per call, then attaches them to
     * each row with indexOf on probe objects built from the directory id and the path. The matches
     * therefore depend on how MediaDetails and Track define equals. It returns null for a null or
     * empty cursor and closes the cursor it was given.
     */
    private List<MediaItem> toMediaList(Cursor cursor) {
        List<MediaItem> list = null;
        List<MediaDetails> directories = getDirectories(3);
        List<Track> states = getAllPlaybackStates();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                list = new ArrayList<>();
                MediaItem item;
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // Type 1 rows carry a resolution, the others album and artist
                    if (type == 1) {
                        item = new LocalMedia();
                        ((LocalMedia) item).setResolution(cursor.getString(cursor.getColumnIndex("resolution")));
                    } else {
                        item = new StreamMedia();
                        ((StreamMedia) item).setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                        ((StreamMedia) item).setAlbumName(cursor.getString(cursor.getColumnIndex("album")));
                        ((StreamMedia) item).setArtistName(cursor.getString(cursor.getColumnIndex("artist")));
                    }
                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                    item.setIdentifier(cursor.getString(cursor.getColumnIndex("path")));
                    // content_uri is read back as text, so a row saved from a null Uri holds
                    // "null", and that text is parsed here.
                    item.setContentUri(Uri.parse(cursor.getString(cursor.getColumnIndex("content_uri"))));
                    item.setMimeType(cursor.getString(cursor.getColumnIndex("mime")));
                    item.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));

                    int directory_id = cursor.getInt(cursor.getColumnIndex("directory"));
                    item.setHidden(cursor.getInt(cursor.getColumnIndex("is_hidden")) == 1);

                    if (directories != null) {
                        int index = directories.indexOf(new MediaDetails(directory_id));
                        if (index != -1) {
                            item.setDetails(directories.get(index));
                        }
                    }

                    if (states != null) {
                        int index = states.indexOf(new Track(item.getIdentifier()));
                        if (index != -1) {
                            item.setTrack(states.get(index));
                        }
                    }

                    item.setDateAdded(cursor.getLong(cursor.getColumnIndex("date_added")));
                    // The date, duration and size texts are formatted at read time from the raw
                    // numbers; none of them are stored in the table.
                    item.setDateText(TimeFormatter.formatDateTime(item.getDateAdded()));

                    item.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                    item.setDurationText(TimeFormatter.formatDuration(item.getDuration()));

                    item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    item.setSizeText(FileSizeFormatter.formatFileSize(item.getSize(), false));
                    list.add(item);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns every saved state, or null when the table is empty; toMediaList depends on that null
     * to skip the state matching.
     */
    public List<Track> getAllPlaybackStates() {
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_state", null);
        List<Track> states = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                states = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Track state = new Track();
                    state.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    state.setMediaPath(cursor.getString(cursor.getColumnIndex("media_path")));
                    state.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                    state.setVolume(cursor.getFloat(cursor.getColumnIndex("volume")));
                    state.setBrightness(cursor.getFloat(cursor.getColumnIndex("brightness")));
                    state.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    states.add(state);
                }
            }
            cursor.close();
        }
        return states;
    }

    /**
     * Plain INSERT is enough because paths already present are skipped first, and all new
     * directories commit in one transaction.
     */
    public void insertDirectories(List<MediaDetails> directories) {
        database.beginTransaction();

        SQLiteStatement statement = database.compileStatement("INSERT INTO tbl_directory(name, date_added, path, is_hidden) VALUES(?,?,?,?)");
        for (MediaDetails directory : directories) {
            if (hasDirectory(directory.getPath())) {
                continue;
            }

            statement.bindString(1, directory.getName());
            // date_added takes the folder's File.lastModified value, which is 0 when the path does
            // not exist on disk.
            statement.bindLong(2, new File(directory.getPath()).lastModified());
            statement.bindString(3, directory.getPath());
            statement.bindLong(4, (directory.isHidden()) ? 1 : 0);

            statement.execute();
            statement.clearBindings();
        }
        statement.close();

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * The four subqueries count and sum this directory's type 1 and type 2 media. Returns null
     * when no directory has the id, as for media stored with directory 0.
     */
    public MediaDetails getDirectory(int id) {
        String query = "SELECT d.*, " +
                "(SELECT COUNT(_id) FROM tbl_media WHERE type='1' AND directory= d._id) AS video_count, " +
                "(SELECT COUNT(_id) FROM tbl_media WHERE type='2' AND directory= d._id) AS audio_count, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='1' AND directory= d._id) AS directory_size_videos, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='2' AND directory= d._id) AS directory_size_audios " +
                "FROM tbl_directory AS d WHERE _id='" + id + "'";

        Cursor cursor = database.rawQuery(query, null);
        MediaDetails directory = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                directory = toDirectory(cursor);
            }
            cursor.close();
        }
        return directory;
    }

    public void updateThumbnail(MediaItem media) {
        ContentValues updated_values = new ContentValues();
        // Only the thumbnail column is rewritten; a null thumbnail is stored as an empty string,
        // the same way saveMedia stores it.
        updated_values.put("thumbnail", (media.getThumbnailUriString() == null) ? "" : media.getThumbnailUriString());
        database.update("tbl_media", updated_values, "path=" + SqlUtils.escapeSql(media.getIdentifier()), null);
    }

    /**
     * Existence check by exact media_path; savePlaybackState uses it to choose between insert and
     * update.
     */
    public boolean hasPlaybackState(String path) {
        String path_count_query = "SELECT _id FROM tbl_state WHERE media_path=" + SqlUtils.escapeSql(path);
        Cursor cursor = database.rawQuery(path_count_query, null);
        boolean count = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                count = true;
            }
            cursor.close();
        }
        return count;
    }

    public boolean hasMedia() {
        boolean media = false;
        Cursor cursor = database.rawQuery("SELECT _id FROM tbl_media", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                media = true;
            }
            cursor.close();
        }
        return media;
    }

    /**
     * Removes directory rows only. Media that pointed at them keep the old id and so drop out of
     * the joined directory queries.
     */
    public void deleteDirectories(List<String> paths) {
        for (String path : paths) {
            database.delete("tbl_directory", "path=" + SqlUtils.escapeSql(path), null);
        }
    }

    /**
     * The argument is spliced in verbatim as the IN list and compared with _id. For example,
     * "3,7,9" keeps rows 3, 7 and 9 and deletes all others, and the method returns true if any row
     * was removed.
     */
    public boolean deleteMediaNotIn(String paths) {
        return database.delete("tbl_media", "_id NOT IN (" + paths + ")", null) > 0;
    }

    public List<MediaItem> getAllMedia() {
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_media ORDER BY date_added DESC", null);
        return toMediaList(cursor);
    }

    /**
     * Type 3 returns every directory; any other value keeps only directories that hold at least
     * one media row of that type. Returns null when nothing matches.
     */
    public List<MediaDetails> getDirectories(int mediaType) {
        String query = "SELECT d.*, " +
                "(SELECT COUNT(_id) FROM tbl_media WHERE type='1' AND directory= d._id) AS video_count, " +
                "(SELECT COUNT(_id) FROM tbl_media WHERE type='2' AND directory= d._id) AS audio_count, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='1' AND directory= d._id) AS directory_size_videos, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='2' AND directory= d._id) AS directory_size_audios " +
                "FROM tbl_directory AS d";

        // 3 selects the directories of every media type
        if (mediaType != 3) {
            // For example, mediaType 2 adds a filter that keeps directories referenced by at least
            // one type 2 row.
            query += " WHERE _id IN (SELECT directory FROM tbl_media WHERE type='" + mediaType + "')";
        }

        Cursor cursor = database.rawQuery(query, null);
        List<MediaDetails> directories = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                directories = new ArrayList<>();
                while (cursor.moveToNext()) {
                    directories.add(toDirectory(cursor));
                }
            }
            cursor.close();
        }
        return directories;
    }

    public List<MediaItem> getMediaByDirectoryId(int directoryId) {
        // Every type under one directory id, newest first.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_media WHERE directory='" + directoryId + "' ORDER BY date_added DESC", null);
        return toMediaList(cursor);
    }

    /**
     * Maps a single row the same way as toMediaList, but fetches the directory and the playback
     * state with their own queries. Returns null when the id is unknown.
     */
    public MediaItem getMedia(long id) {
        MediaItem media = null;
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_media WHERE _id='" + id + "'", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                if (type == 1) {
                    media = new LocalMedia();
                    ((LocalMedia) media).setResolution(cursor.getString(cursor.getColumnIndex("resolution")));
                } else {
                    media = new StreamMedia();
                    ((StreamMedia) media).setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                    ((StreamMedia) media).setAlbumName(cursor.getString(cursor.getColumnIndex("album")));
                    ((StreamMedia) media).setArtistName(cursor.getString(cursor.getColumnIndex("artist")));
                }
                media.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                media.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                media.setIdentifier(cursor.getString(cursor.getColumnIndex("path")));
                media.setContentUri(Uri.parse(cursor.getString(cursor.getColumnIndex("content_uri"))));
                media.setMimeType(cursor.getString(cursor.getColumnIndex("mime")));
                media.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                media.setHidden(cursor.getInt(cursor.getColumnIndex("is_hidden")) == 1);

                // A stored directory of 0, or of a deleted directory, yields null details here.
                MediaDetails directory = getDirectory(cursor.getInt(cursor.getColumnIndex("directory")));
                media.setDetails(directory);

                Track state = getPlaybackState(cursor.getString(cursor.getColumnIndex("path")));
                media.setTrack(state);

                media.setDateAdded(cursor.getLong(cursor.getColumnIndex("date_added")));
                media.setDateText(TimeFormatter.formatDateTime(media.getDateAdded()));

                media.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                media.setDurationText(TimeFormatter.formatDuration(media.getDuration()));

                media.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                media.setSizeText(FileSizeFormatter.formatFileSize(media.getSize(), false));
            }
            cursor.close();
        }
        return media;
    }

    /**
     * The cursor must carry video_count, audio_count and both size aliases, as built by
     * getDirectory and getDirectories.
     */
    private MediaDetails toDirectory(Cursor cursor) {
        // Maps a directory row plus the four aliased aggregates; the table's date_added becomes
        // the object's lastModified value.
        MediaDetails details = new MediaDetails();
        details.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        details.setName(cursor.getString(cursor.getColumnIndex("name")));
        details.setLastModified(cursor.getLong(cursor.getColumnIndex("date_added")));
        details.setPath(cursor.getString(cursor.getColumnIndex("path")));
        details.setHidden(cursor.getInt(cursor.getColumnIndex("is_hidden")) == 1);
        details.setVideoCount(cursor.getInt(cursor.getColumnIndex("video_count")));
        details.setAudioCount(cursor.getInt(cursor.getColumnIndex("audio_count")));
        details.setVideoSize(cursor.getLong(cursor.getColumnIndex("directory_size_videos")));
        details.setAudioSize(cursor.getLong(cursor.getColumnIndex("directory_size_audios")));
        return details;
    }

    public boolean hasDirectory(String path) {
        String path_count_query = "SELECT _id FROM tbl_directory WHERE path=" + SqlUtils.escapeSql(path);
        Cursor cursor = database.rawQuery(path_count_query, null);
        boolean count = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                count = true;
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Entries without a media path are ignored. Otherwise the state is inserted or updated by path, and
     * time is always set to now rather than taken from the Track.
     */
    public void savePlaybackState(Track state) {
        if (state.getMediaPath() == null) {
            return;
        }
        if (!hasPlaybackState(state.getMediaPath())) {
            ContentValues insert_values = new ContentValues();
            insert_values.put("media_path", state.getMediaPath());
            insert_values.put("position", state.getPosition());
            insert_values.put("volume", state.getVolume());
            insert_values.put("brightness", state.getBrightness());
            insert_values.put("time", System.currentTimeMillis());
            database.insert("tbl_state", null, insert_values);
        } else {
            updatePlaybackState(state, state.getMediaPath());
        }
    }

    /**
     * Matches by the given path but writes the state's media path, so a differing one renames
     * the entry.
     */
    public void updatePlaybackState(Track state, String path) {
        // Stamps time with the current clock, whatever the Track holds.
        ContentValues insert_values = new ContentValues();
        insert_values.put("media_path", state.getMediaPath());
        insert_values.put("position", state.getPosition());
        insert_values.put("volume", state.getVolume());
        insert_values.put("brightness", state.getBrightness());
        insert_values.put("time", System.currentTimeMillis());
        database.update("tbl_state", insert_values, "media_path=" + SqlUtils.escapeSql(path), null);
    }

    public boolean hasMediaWithPath(String path) {
        String path_count_query = "SELECT _id FROM tbl_media WHERE path=" + SqlUtils.escapeSql(path);
        Cursor cursor = database.rawQuery(path_count_query, null);
        boolean count = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                count = true;
            }
            cursor.close();
        }
        return count;
    }

    public int deleteOrphanDirectories() {
        // Returns how many directory rows were removed: those that no media row references
        // anymore.
        return database.delete("tbl_directory", "_id NOT IN ( SELECT directory FROM tbl_media)", null);
    }

    public void deletePlaybackState(long id) {
        // Looks up the media path from the id first, so this must run while the tbl_media row
        // still exists.
        String path = getMediaPath(id);
        database.delete("tbl_state", "media_path=" + SqlUtils.escapeSql(path), null);
    }
}
