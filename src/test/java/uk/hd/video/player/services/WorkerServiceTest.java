/*
 * Runs WorkerService's media scan against a fake media store and checks what it writes to
 * MediaDatabase: videos, audio, folders and thumbnails, the dropping of rows with no duration, and
 * the later removal of what the store loses. scan binds a callback, which leads to a scan, then
 * polls the shared results list until one more boolean arrives; that value is true when the
 * database changed. Scanning and thumbnail work happen off the main thread, so results are awaited
 * with wall-clock polling while the main looper is drained to deliver callbacks.
 */
package uk.hd.video.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.StreamMedia;

@RunWith(RobolectricTestRunner.class)
public class WorkerServiceTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();

    /**
     * Shared across scans within a test; each scan reads only the entry appended after it began.
     */
    private final List<Boolean> results = new ArrayList<>();

    /** Binds a callback, as MainActivity does, and waits for the scan it asks for to report. */
    private boolean scan(WorkerService service) throws InterruptedException {
        int before = results.size();
        service.setCallback(results::add);
        long end = System.currentTimeMillis() + 20000;
        while (results.size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if no report came within 20 seconds or if more than one arrived.
        assertEquals(before + 1, results.size());
        return results.get(before);
    }

    /** The thumbnail as the lists load it. */
    private static String thumbnail(MediaDatabase db, MediaItem item) {
        // String.valueOf turns a missing URI into "null", four characters, which the wait loop
        // below treats as not yet stored.
        return String.valueOf(db.getMedia(item.getId()).getThumbnailUri());
    }

    private MediaDatabase database() {
        return new MediaDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scanStoresFoldersAndValidMediaThenRemovesWhatTheStoreDropped() throws Exception {
        Uri movie = store.addVideo("/sdcard/Movies/trip.mp4", 60000, 5000000);
        store.addVideo("/sdcard/DCIM/clip.mp4", 30000, 2000000);
        store.addAudio("/sdcard/Music/song.mp3", 180000, 4000000, 7);
        // A zero duration makes this row invalid for the scan.
        Uri broken = store.addVideo("/sdcard/Movies/broken.mp4", 0, 1000);
        store.addThumbnail(ContentUris.parseId(movie), "/sdcard/thumbs/trip.jpg");
        WorkerService service = Robolectric.buildService(WorkerService.class).create().get();

        assertTrue(scan(service));

        MediaDatabase db = database();
        List<MediaItem> videos = db.getVideos();
        assertEquals(2, videos.size());
        LocalMedia trip = (LocalMedia) db.getMedia(ContentUris.parseId(movie));
        assertEquals("trip.mp4", trip.getTitle());
        assertEquals(60000, trip.getDuration());
        assertEquals(5000000, trip.getSize());
        assertEquals("1280x720", trip.getResolution());
        assertEquals("/sdcard/Movies", trip.getDetails().getPath());
        StreamMedia song = (StreamMedia) db.getAudios().get(0);
        assertEquals("song.mp3", song.getTitle());
        assertEquals(7, song.getAlbumId());
        assertEquals("Artist", song.getArtistName());
        // Three folders: Movies, DCIM and Music.
        List<MediaDetails> folders = db.getDirectories(3);
        assertEquals(3, folders.size());

        // The thumbnails are stored from their own thread.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (thumbnail(db, trip).length() < 5 || thumbnail(db, song).length() < 5)) {
            Thread.sleep(20);
        }
        assertEquals("file:///sdcard/thumbs/trip.jpg", thumbnail(db, trip));
        assertEquals("content://media/external/audio/albumart/7", thumbnail(db, song));

        // The row with no duration is not stored, and it is removed from the media store.
        assertNull(db.getMedia(ContentUris.parseId(broken)));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(broken, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }

        // Nothing new: no change.
        assertFalse(scan(service));

        // The store drops the clip: it and its folder leave data.db.
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?",
                new String[]{"/sdcard/DCIM/clip.mp4"});
        assertTrue(scan(service));
        assertEquals(1, db.getVideos().size());
        // Only DCIM goes, since Movies still holds trip and Music holds the song.
        assertEquals(2, db.getDirectories(3).size());
        assertNotNull(db.getMedia(trip.getId()));

        // Stopped, the service ends its two threads.
        List<Thread> threads = new ArrayList<>();
        for (String name : new String[]{"workHandler", "thumbnailHandler"}) {
            // The handler fields are private, so reflection reads their loopers' threads before
            // onDestroy.
            java.lang.reflect.Field field = WorkerService.class.getDeclaredField(name);
            field.setAccessible(true);
            threads.add(((android.os.Handler) field.get(service)).getLooper().getThread());
        }
        service.onDestroy();
        for (Thread thread : threads) {
            // Waits up to 5 seconds for each thread to end.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }
}
