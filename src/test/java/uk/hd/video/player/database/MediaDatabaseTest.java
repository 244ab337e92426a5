/*
 * Tests MediaDatabase against a media store filled through MediaStoreRule. Each test adds rows to
 * the store, and scanned() reads them with MediaStoreHelper, groups them into folders with
 * FolderLoader and writes both into a new MediaDatabase. The tests then query it. The three areas
 * covered are folder grouping with queries by type, folder path and folder id; dropping rows that
 * have a zero duration or size, along with folders left empty; and playback states keyed by file
 * path as media are renamed and deleted.
 */
package uk.hd.video.player.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.media.FolderLoader;
import uk.hd.video.player.media.MediaStoreHelper;
import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.Track;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();

    /** Scans the store the way WorkerService does, without its threads. */
    private MediaDatabase scanned() {
        // Folder rows are written before the media rows, and the tests later look media up by
        // folder path and by the id each folder row received.
        MediaStoreHelper helper = new MediaStoreHelper(RuntimeEnvironment.getApplication());
        List<MediaItem> items = helper.getAll();
        List<MediaDetails> folders = new FolderLoader(RuntimeEnvironment.getApplication()).groupByFolder(items);
        MediaDatabase db = new MediaDatabase(RuntimeEnvironment.getApplication());
        db.insertDirectories(folders);
        db.saveMedia(items);
        return db;
    }

    @Test
    public void groupsByFolderAndQueriesByTypeAndFolder() {
        // Three files sit directly in /storage/emulated/0 (videos of 10 and 20 bytes, audio of 30)
        // and a 40-byte video sits in Movies, so the scan gives two folders.
        store.addVideo("/storage/emulated/0/a.mp4", 1000, 10);
        store.addVideo("/storage/emulated/0/b.mp4", 1000, 20);
        store.addAudio("/storage/emulated/0/c.mp3", 1000, 30, 1);
        store.addVideo("/storage/emulated/0/Movies/d.mp4", 1000, 40);
        MediaDatabase db = scanned();

        List<MediaDetails> all = db.getDirectories(3);
        assertEquals(2, all.size());
        // The order of getDirectories is not relied on, so the root is picked out by its path
        // suffix.
        MediaDetails root = all.get(0).getPath().endsWith("/0") ? all.get(0) : all.get(1);
        // The storage root folder "0" is labelled as internal storage.
        assertEquals("Internal Storage", root.getName());
        assertEquals(2, root.getVideoCount());
        assertEquals(1, root.getAudioCount());
        // Sizes are summed per type within a folder: 10 + 20 = 30 for the two videos, and 30 for
        // the single audio.
        assertEquals(30, root.getVideoSize());
        assertEquals(30, root.getAudioSize());
        // The argument filters folders by content: 3 returns both folders, 1 returns both because
        // each holds a video, and 2 returns only the root, the one folder with audio.
        assertEquals(2, db.getDirectories(1).size());
        assertEquals(1, db.getDirectories(2).size());

        // Type queries span every folder (3 videos including Movies/d.mp4), while the directory
        // queries count only the root's own 3 rows and leave out the subfolder's file.
        assertEquals(3, db.getVideos().size());
        assertEquals(1, db.getAudios().size());
        assertEquals(4, db.getAllMedia().size());
        assertEquals(3, db.getMediaInDirectory("/storage/emulated/0").size());
        assertEquals(2, db.getVideosInDirectory("/storage/emulated/0").size());
        assertEquals(1, db.getAudiosInDirectory("/storage/emulated/0").size());
        // The same counts come back when the folder is addressed by its database id instead of its
        // path.
        int id = root.getId();
        assertEquals(3, db.getMediaByDirectoryId(id).size());
        assertEquals(2, db.getVideosByDirectoryId(id).size());
        assertEquals(1, db.getAudiosByDirectoryId(id).size());
        assertEquals("/storage/emulated/0", db.getDirectory(id).getPath());
        // No rows: null, not an empty list.
        assertNull(db.getAudiosInDirectory("/storage/emulated/0/Movies"));
        assertNull(db.getDirectory(999));
    }

    @Test
    public void rejectsRowsWithoutDurationOrSizeAndDropsOrphanFolders() {
        // Only ok.mp4 has both a non-zero duration and a non-zero size, yet folder B still gets a
        // row from the scan even though both of its files are rejected.
        store.addVideo("/sdcard/A/ok.mp4", 1000, 10);
        store.addVideo("/sdcard/B/no-duration.mp4", 0, 10);
        store.addVideo("/sdcard/B/no-size.mp4", 1000, 0);
        MediaDatabase db = scanned();

        assertEquals(1, db.getAllMedia().size());
        assertTrue(db.hasDirectory("/sdcard/B"));
        // The return value is the number of folder rows removed; here that is one, B, the only
        // folder without media.
        assertEquals(1, db.deleteOrphanDirectories());
        assertFalse(db.hasDirectory("/sdcard/B"));
        // The rejected rows were removed from the store too.
        assertEquals(1, new MediaStoreHelper(RuntimeEnvironment.getApplication()).getAll().size());

        // The id is kept so the next lines can show that after deleteMediaNotIn reports true,
        // getMedia finds no row for it.
        long id = db.getAllMedia().get(0).getId();
        assertTrue(db.deleteMediaNotIn(""));
        assertNull(db.getMedia(id));
    }

    @Test
    public void playbackStatesAreSavedUpdatedReadByPathAndDeleted() {
        store.addVideo("/sdcard/A/ok.mp4", 100000, 10);
        MediaDatabase db = scanned();
        // The item keeps its database id, which is used below to read the joined track, to rename
        // the row and finally to delete it.
        MediaItem item = db.getAllMedia().get(0);

        assertNull(db.getPlaybackState("/sdcard/A/ok.mp4"));
        // The Track carries path, position, volume and brightness; the stored state also comes
        // back with a positive time that the test never set.
        db.savePlaybackState(new Track("/sdcard/A/ok.mp4", 5000, 0.5f, 0.25f));
        Track state = db.getPlaybackState("/sdcard/A/ok.mp4");
        assertEquals(5000, state.getPosition());
        assertEquals(0.5f, state.getVolume(), 0);
        assertEquals(0.25f, state.getBrightness(), 0);
        assertTrue(state.getTime() > 0);

        // Saving again updates the same row.
        db.savePlaybackState(new Track("/sdcard/A/ok.mp4", 7000, 0.5f, 0.25f));
        // A second save for the same path replaces the position rather than adding a row, and
        // getMedia returns it through the item's track.
        assertEquals(7000, db.getPlaybackState("/sdcard/A/ok.mp4").getPosition());
        assertEquals(1, db.getAllPlaybackStates().size());
        assertEquals(7000, db.getMedia(item.getId()).getTrack().getPosition());

        // Renaming the media moves its state to the new path.
        item.setIdentifier("/sdcard/A/renamed.mp4");
        // updateMedia receives the item, already carrying its new path, together with the old path
        // so the saved state can follow the rename.
        db.updateMedia(item, "/sdcard/A/ok.mp4");
        assertNull(db.getPlaybackState("/sdcard/A/ok.mp4"));
        assertEquals(7000, db.getPlaybackState("/sdcard/A/renamed.mp4").getPosition());
        assertEquals("/sdcard/A/renamed.mp4", db.getMediaPath(item.getId()));

        // Deleting by id list also removes the state saved under the new path, and since this was
        // the only row, hasMedia turns false.
        db.deleteMedia(new ArrayList<>(Arrays.asList(item.getId())));
        assertNull(db.getPlaybackState("/sdcard/A/renamed.mp4"));
        assertFalse(db.hasMedia());
    }
}
