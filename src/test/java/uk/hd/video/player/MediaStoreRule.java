/*
 * Runs as a JUnit rule: before each test it resets the static state, grants both storage
 * permissions and creates a MediaProvider under the media store authority, and after each test it
 * resets the statics again. Tests then add rows through addVideo, addAudio and addThumbnail, which
 * insert via the application's content resolver so the app's own queries find them.
 */
package uk.hd.video.player;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

import uk.hd.video.player.model.MediaLibrary;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.PlayerActivity;

/**
 * Registers the media store stand-in, grants the storage permissions and, around each test,
 * clears the state that the app keeps in static fields: the database handles (each test gets a new
 * data.db), the screens' states and the shared media library.
 */
public class MediaStoreRule extends ExternalResource {
    @Override
    protected void before() throws Exception {
        // Resetting before as well as after means a test starts clean even if statics were set
        // before this rule ran.
        clearStatics();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Created under MediaStore.AUTHORITY, the provider receives resolver calls on media store
        // URIs.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    @Override
    protected void after() {
        // after() declares no checked exceptions, so a reflection failure is rethrown unchecked
        // and still fails the test.
        try {
            clearStatics();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearStatics() throws Exception {
        // These classes and fields are found by name through reflection; a renamed one makes the
        // lookup throw.
        setStatic("uk.hd.video.player.database.MediaDatabase", "database", null);
        setStatic("uk.hd.video.player.database.DatabaseHelper", "instance", null);
        setStatic("uk.hd.video.player.ui.activities.SettingsActivity", "listenersReady", false);
        MainActivity.activeScreen = -1;
        PlayerActivity.activityState = -1;
        PlayerActivity.serviceBound = false;
        MediaLibrary.release();
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        // setAccessible allows writing a private field; the null target only works for static
        // fields.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Returns the provider's URI for the new row; type and resolution are the same for every
     * video.
     */
    public Uri addVideo(String path, long durationMs, long size) {
        ContentValues values = row(path, durationMs, size, "video/mp4");
        values.put(MediaStore.Video.Media.RESOLUTION, "1280x720");
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public Uri addAudio(String path, long durationMs, long size, long albumId) {
        ContentValues values = row(path, durationMs, size, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, "Artist");
        values.put(MediaStore.Audio.Media.ALBUM, "Album");
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        return insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * videoId is a row id, such as the number ending the URI addVideo returned.
     */
    public void addThumbnail(long videoId, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
        values.put(MediaStore.Video.Thumbnails.DATA, path);
        insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
    }

    private static ContentValues row(String path, long durationMs, long size, String mime) {
        ContentValues values = new ContentValues();
        // Display name and title both take the part after the last '/': /sdcard/a.mp4 gives a.mp4.
        String name = path.substring(path.lastIndexOf('/') + 1);
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.DATE_ADDED, 1600000000L);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        return values;
    }

    private static Uri insert(Uri uri, ContentValues values) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }
}
