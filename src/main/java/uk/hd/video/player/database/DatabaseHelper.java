/*
 * Creates and versions the SQLite file that the media database reads and writes. A single helper
 * is built on first request and handed out afterwards. Its schema has five tables: media rows,
 * directories, playback state keyed by media path, badges and search history. Any version change
 * drops every table and rebuilds the schema empty.
 */
package uk.hd.video.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helper built by the first getInstance call, so only the Context passed that first
     * time is kept and later contexts are ignored.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Opens the file "data.db" at schema version 1 with the default cursor factory, and
        // raising the version number routes existing installs through onUpgrade.
        super(context, "data.db", null, 1);
    }

    /**
     * Synchronized so that two threads asking at the same time cannot each build a helper and
     * replace the other's instance.
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id has no AUTOINCREMENT here because saveMedia supplies each media id itself, and path
        // is UNIQUE, so one row exists per media path; directory holds a tbl_directory _id, or 0
        // when no directory matched at save time.
        db.execSQL("CREATE TABLE tbl_media" +
                "(_id INTEGER PRIMARY KEY " +
                ", name TEXT " +
                ", date_added INTEGER " +
                ", duration INTEGER " +
                ", artist TEXT " +
                ", album_id INTEGER " +
                ", album TEXT " +
                ", size INTEGER " +
                ", resolution TEXT " +
                ", path TEXT UNIQUE " +
                ", content_uri TEXT " +
                ", mime TEXT " +
                ", type INTEGER " +
                ", thumbnail TEXT " +
                ", directory INTEGER " +
                ", is_hidden INTEGER " + ");");
        // Ids are generated here and start at 1, and tbl_media.directory points at them, so a
        // media row holding 0 links to no directory.
        db.execSQL("CREATE TABLE tbl_directory" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", name TEXT " +
                ", date_added INTEGER " +
                ", path TEXT UNIQUE " +
                ", is_hidden INTEGER " + ");");

        // media_path is UNIQUE, so at most one saved position, volume and brightness exists per
        // media path.
        db.execSQL("CREATE TABLE tbl_state" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", media_path TEXT UNIQUE " +
                ", position INTEGER " +
                ", volume REAL " +
                ", brightness REAL " +
                ", time INTEGER " + ");");

        db.execSQL("CREATE TABLE tbl_badge(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", media INTEGER " +
                ", type INTEGER " + ");");

        db.execSQL("CREATE TABLE tbl_search_history" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", search_query TEXT " +
                ", time INTEGER " + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before onCreate runs, so an upgrade discards the media index, the
        // playback states and the search history rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS tbl_media");
        db.execSQL("DROP TABLE IF EXISTS tbl_directory");

        db.execSQL("DROP TABLE IF EXISTS tbl_state");
        db.execSQL("DROP TABLE IF EXISTS tbl_badge");
        db.execSQL("DROP TABLE IF EXISTS tbl_search_history");
        onCreate(db);
    }
}
