// Stand-in for the device's media store (the system provider behind android.provider.MediaStore, authority
// "media"), which Robolectric lacks. Tests and the start command register it as the host's provider;
// the app's manifest does not declare it. Like the real store it keeps audio and video in one files
// table (one id space, told apart by media_type) and the video thumbnails in their own table.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;
    private static final int VIDEO_THUMBNAILS = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/thumbnails", VIDEO_THUMBNAILS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so every row is lost with the provider, unlike
        // the device's store, which keeps its rows on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only these columns exist, so a projection or selection naming any other column
                // of the device's store, such as date_modified, fails here with an SQL error.
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER,"
                        + " _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER,"
                        + " date_added INTEGER, duration INTEGER, resolution TEXT, artist TEXT, album TEXT,"
                        + " album_id INTEGER)");
                db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER,"
                        + " kind INTEGER, _data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table a URI names, restricted to its media type and, for an item URI, to its id. */
    private SQLiteQueryBuilder builder(Uri uri) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int match = MATCHER.match(uri);
        if (match == VIDEO_THUMBNAILS) {
            builder.setTables("thumbnails");
            return builder;
        }
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        builder.setTables("files");
        int type = match == AUDIO || match == AUDIO_ID
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        builder.appendWhere("media_type=" + type);
        if (match == AUDIO_ID || match == VIDEO_ID) {
            builder.appendWhere(" AND _id=" + ContentUris.parseId(uri));
        }
        return builder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return builder(uri).query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (match == VIDEO_THUMBNAILS) {
            return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("thumbnails", null, row));
        }
        if (match != AUDIO && match != VIDEO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        row.put("media_type", match == AUDIO
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("files", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return builder(uri).update(helper.getWritableDatabase(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return builder(uri).delete(helper.getWritableDatabase(), selection, selectionArgs);
    }

    /** An item's MIME type, as the device's store gives it; null for a list. */
    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match != AUDIO_ID && match != VIDEO_ID) {
            return null;
        }
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
