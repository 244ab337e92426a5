/*
 * Exercises the folder list shown at launch: the totals header, one row per folder, opening
 * folders and rescanning vanished ones, refresh, search, sorting, menu screens, multi-select,
 * details and deletion. open() builds three folders with known sizes and modification times, so
 * sizes, labels and sort orders can be worked out exactly. Row 0 is a header with totals and
 * folder rows start at 1, which is why folders() skips it and why clicking the header selects or
 * clears everything. Background work such as rescans and deletions is waited on with Library.await
 * until the list or the database changes.
 */
package uk.hd.video.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.hd.video.player.library.Library.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.media.browser.ContentFragment;
import uk.hd.video.player.media.browser.MediaListFragment;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.ui.activities.AboutActivity;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.SettingsActivity;
import uk.hd.video.player.util.TimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class FolderListTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    private final Library lib = new Library(store);
    private File movies, music, clips;

    /** Movies: 2 videos (3000 B, newest folder), Clips: 1 video (5000 B), Music: 1 audio (500 B, oldest). */
    private void open(boolean audioPlayer) {
        Library.audioPlayer(audioPlayer);
        movies = Library.folder("Movies");
        music = Library.folder("Music");
        clips = Library.folder("Clips");
        lib.video(movies, "a.mp4", 1000, 100);
        lib.video(movies, "b.mp4", 2000, 200);
        lib.audio(music, "s.mp3", 500, 300);
        lib.video(clips, "c.mp4", 5000, 400);
        // The times are set after the files are added, because adding a file updates its folder's
        // modification time; Movies ends up newest, then Clips, then Music.
        movies.setLastModified(3_000_000_000L);
        clips.setLastModified(2_000_000_000L);
        music.setLastModified(1_000_000_000L);
        lib.scan();
        lib.launch();
    }

    /**
     * Collects the folder name of every row after the header, joined with commas.
     */
    private String folders() {
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < lib.list().getAdapter().getItemCount(); i++) {
            names.add(Library.text(lib.row(i), R.id.tv_subtitle));
        }
        return String.join(",", names);
    }

    @Test
    public void showsTotalsAndOneRowPerFolder() {
        open(true);
        assertTrue(lib.current() instanceof ContentFragment);
        assertEquals("HD Video Player", lib.title());
        // The header sums 1000 + 2000 + 5000 video bytes and 500 audio bytes: 8500 B / 1024 ≈ 8.3
        // KB. Rows follow the default newest-first order: Movies (3000 B ≈ 2.9 KB), Clips (5000 B
        // ≈ 4.9 KB), Music.
        assertEquals(Arrays.asList("8.3 KB|3 Videos, 1 Audio, 4 Total",
                "2.9 KB|Movies|" + movies.getPath() + "|2 Videos",
                "4.9 KB|Clips|" + clips.getPath() + "|1 Video",
                "500 B|Music|" + music.getPath() + "|1 Audio"), lib.rows());
    }

    @Test
    public void videoPlayerModeListsVideoFoldersOnly() {
        open(false);
        // Only videos count in video mode: the header shows 8000 B ≈ 7.8 KB, and Music gets no
        // row.
        assertEquals(Arrays.asList("7.8 KB|3 Videos", "2.9 KB|Movies|" + movies.getPath() + "|2 Videos",
                "4.9 KB|Clips|" + clips.getPath() + "|1 Video"), lib.rows());
        // Sorted by size in video mode: the video sizes count.
        lib.menu(R.id.action_by_size);
        // Sorting by size keeps the default descending order, so Clips (5000 B) comes before
        // Movies (3000 B).
        assertEquals("Clips,Movies", folders());
    }

    @Test
    public void noFoldersOfTheTypeShowNoRows() {
        Library.audioPlayer(false);
        lib.audio(Library.folder("Music"), "s.mp3", 500, 300);
        lib.scan();
        lib.launch();
        assertTrue(lib.current() instanceof ContentFragment);
        // A video-mode library with only an audio folder shows an empty adapter, with no header
        // row either.
        assertEquals(0, lib.list().getAdapter().getItemCount());
    }

    @Test
    public void opensAFolderOrRescansWhenItIsGone() {
        open(true);
        // Row 1 is Movies, the newest folder.
        lib.click(1);
        assertTrue(lib.current() instanceof MediaListFragment);
        assertEquals("directory_content_fragment", lib.current().getTag());
        Library.await(() -> lib.list().getAdapter() != null);
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), lib.column(R.id.tv_title));

        lib.activity.onBackPressed();
        Library.idle();
        assertTrue(lib.current() instanceof ContentFragment);
        // Called once here so the later call reflects only a rescan started by the click below.
        Library.rescanStarted();
        Library.vanish(new File(clips, "c.mp4"));
        clips.delete();
        // Row 2 is Clips, now gone from disk and the store, so instead of opening it the app shows
        // a toast and starts a rescan with the loading indicator on.
        lib.click(2);
        assertEquals("Directory does not exists.", ShadowToast.getTextOfLatestToast());
        assertTrue(lib.loading());
        assertTrue(Library.rescanStarted());
        assertTrue(lib.current() instanceof ContentFragment);
        // The rescan drops the folder and the list reloads.
        Library.await(() -> !lib.loading());
        // The rescan removes Clips, leaving Movies and Music in newest-first order.
        assertEquals("Movies,Music", folders());
    }

    @Test
    public void pullToRefreshRescansAndStopsTheSpinner() throws Exception {
        open(true);
        SwipeRefreshLayout swipe = lib.current().getView().findViewById(R.id.container_swipe);
        // SwipeRefreshLayout keeps its listener in a private field, so reflection reads mListener
        // to fire onRefresh the way a pull gesture would, with refreshing already switched on.
        Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        lib.video(Library.folder("New"), "n.mp4", 100, 500);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A pull refresh relies on the swipe spinner, not the separate loading indicator.
        assertFalse(lib.loading());
        Library.await(() -> folders().contains("New"));
        // The layout is looked up again after the reload, and its spinner must have stopped.
        swipe = lib.current().getView().findViewById(R.id.container_swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void menuRefreshShowsProgressAndReloads() {
        open(true);
        lib.video(Library.folder("New"), "n.mp4", 100, 500);
        lib.menu(R.id.action_refresh);
        assertTrue(lib.loading());
        Library.await(() -> !lib.loading());
        // New keeps its fresh modification time, which is later than the three times set in
        // open(), so it sorts first.
        assertEquals("New,Movies,Clips,Music", folders());
    }

    @Test
    public void menuSearchOpensTheDeviceListWithTheFieldOpen() {
        open(true);
        lib.menu(R.id.action_search);
        assertEquals("directory_search_fragment", lib.current().getTag());
        Library.await(() -> lib.list().getAdapter() != null);
        // The device-wide list holds one entry per scanned file: 3 videos and 1 audio.
        assertEquals(4, lib.list().getAdapter().getItemCount());
        SearchView search = (SearchView) lib.menuItem(R.id.action_search).getActionView();
        assertFalse(search.isIconified());
        assertEquals("Search this device", search.getQueryHint().toString());
    }

    @Test
    public void sortsByNameSizeAndDateAndKeepsTheChoice() {
        open(true);
        // Defaults are last-modified, descending.
        assertTrue(lib.menuItem(R.id.action_by_last_modified).isChecked());
        assertTrue(lib.menuItem(R.id.action_descending).isChecked());
        lib.menu(R.id.action_by_name);
        // Names descending: Music, Movies, Clips; ascending below reverses this.
        assertEquals("Music,Movies,Clips", folders());
        lib.menu(R.id.action_ascending);
        assertEquals("Clips,Movies,Music", folders());
        lib.menu(R.id.action_by_size);
        // Size ascending: Music 500 B, Movies 3000 B, Clips 5000 B.
        assertEquals("Music,Movies,Clips", folders());
        lib.menu(R.id.action_by_last_modified);
        // Date ascending puts the oldest first: Music, Clips, Movies; descending below reverses
        // it.
        assertEquals("Music,Clips,Movies", folders());
        lib.menu(R.id.action_descending);
        assertEquals("Movies,Clips,Music", folders());
        lib.menu(R.id.action_by_size);
        assertTrue(lib.menuItem(R.id.action_by_size).isChecked());
        assertTrue(lib.menuItem(R.id.action_descending).isChecked());
        lib.menu(R.id.action_ascending);
        assertTrue(lib.menuItem(R.id.action_ascending).isChecked());
        lib.menu(R.id.action_descending);
        AppSettings settings = new AppSettings(app());
        // The last choice, size descending, is saved to AppSettings as the values 2 and 2.
        assertEquals(2, settings.getSortBy());
        assertEquals(2, settings.getSortOrder());
        // A new folder list opens sorted the same way.
        lib.drawer(R.id.nav_directories);
        // The new list comes up size descending: Clips 5000, Movies 3000, Music 500 bytes.
        assertEquals("Clips,Movies,Music", folders());
        assertTrue(lib.menuItem(R.id.action_by_size).isChecked());
    }

    @Test
    public void menuOpensSettingsAboutPolicyAndLegal() {
        open(true);
        // Drains earlier intents, so the next read is the settings screen.
        Library.startedActivity();
        lib.menu(R.id.action_settings);
        Intent settings = Library.startedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        int[] items = {R.id.action_about, R.id.action_policy, R.id.action_legal};
        // The expected launch_mode sits at the same index as its menu item in the array above.
        int[] modes = {3, 1, 2};
        for (int i = 0; i < items.length; i++) {
            lib.menu(items[i]);
            Intent about = Library.startedActivity();
            assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
            assertEquals(modes[i], about.getIntExtra("launch_mode", -1));
        }
        // A change that asks for it restarts the library, as from the drawer.
        shadowOf(lib.activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("refresh_required", true));
        // The settings result, delivered here from the menu, restarts the library just as it does
        // from the drawer.
        assertTrue(lib.activity.isFinishing());
        assertEquals(MainActivity.class.getName(), Library.startedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressSelectsAndTheHeaderSelectsOrClearsAll() {
        open(true);
                // A long press on Clips starts selection mode titled selected/total and locks the
                // drawer shut.
                lib.longClick(2);
        assertEquals("1/3", lib.modeTitle());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lib.drawerLock());
        lib.click(3);
        assertEquals("2/3", lib.modeTitle());
        // With some folders selected, a header click selects all (3/3); clicking it again clears
        // all, which ends the mode and unlocks the drawer.
        lib.click(0);
        assertEquals("3/3", lib.modeTitle());
        lib.click(0);
        assertNull(lib.mode());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lib.drawerLock());
        // A long press on the header selects all; toggling the last one off ends the mode.
        lib.longClick(0);
        // Deselecting rows 1 and 2 leaves 1/3, and deselecting the last row ends the mode.
        assertEquals("3/3", lib.modeTitle());
        lib.click(1);
        lib.click(2);
        assertEquals("1/3", lib.modeTitle());
        lib.click(3);
        assertNull(lib.mode());
        // Outside selection mode, a click opens the folder.
        lib.click(1);
        assertTrue(lib.current() instanceof MediaListFragment);
    }

    @Test
    public void detailsOfOneFolderOrSeveral() {
        open(true);
        lib.longClick(1);
        lib.cab(R.id.action_details);
        // One folder shows its name, path, modification time formatted by TimeFormatter, and size:
        // 3000 B ≈ 2.9 KB.
        assertEquals("Folder details|Name: |Movies|Path: |" + movies.getPath() + "|Modified: |"
                + TimeFormatter.formatDateTime(3_000_000_000L) + "|Size: |2.9 KB|OK", Library.texts(lib.dialog()));
        lib.clickDialog(R.id.btn_positive);
        assertNull(lib.dialog());
        // Adding Clips gives two selected folders, totalling 3000 + 5000 = 8000 B ≈ 7.8 KB.
        lib.click(2);
        lib.cab(R.id.action_details);
        assertEquals("Folder details|Selected: |2|Total Size: |7.8 KB|OK", Library.texts(lib.dialog()));
    }

    @Test
    public void deleteRemovesFilesStoreRowsAndFolders() {
        open(true);
        // Sorting by name descending puts Music, Movies and Clips in rows 1 to 3, so Movies is row
        // 2.
        lib.menu(R.id.action_by_name);
        lib.longClick(2); // Movies
        lib.cab(R.id.action_delete);
        assertTrue(Library.texts(lib.dialog()).contains("Are you sure you want to delete directory \"Movies\"?"));
        // Cancel keeps every folder and leaves Movies selected, which is why delete is offered
        // again without another long press.
        lib.clickDialog(R.id.btn_negative);
        assertEquals("Music,Movies,Clips", folders());
        lib.cab(R.id.action_delete);
        List<Integer> removedRows = new ArrayList<>();
        // Records each removed adapter position, to confirm that only the Movies row is taken out
        // of the list.
        lib.list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removedRows.add(positionStart);
            }
        });
        lib.clickDialog(R.id.btn_positive);
        assertEquals(Arrays.asList(2), removedRows); // Movies' row, below the header and Music
        assertNull(lib.mode());
        assertEquals("Music,Clips", folders());
        // Row 1 is now Music, and after opening it and going back, the list still lacks Movies.
        lib.click(1);
        assertTrue(lib.current() instanceof MediaListFragment);
        lib.activity.onBackPressed();
        assertEquals("Music,Clips", folders());
        MediaDatabase db = new MediaDatabase(app());
        // File and database cleanup finish in the background, so the test waits for both.
        Library.await(() -> !movies.exists());
        Library.await(() -> db.getDirectories(3).size() == 2);
        assertTrue(clips.exists());
        try (Cursor c = app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // Only Clips' video is left in the store's video table.
            assertEquals(1, c.getCount());
        }
        // Two at once, one of them already gone from the disk: both leave the database.
        new File(clips, "c.mp4").delete();
        // Clips is emptied and removed from disk first; the header long press then selects both
        // remaining folders.
        clips.delete();
        lib.longClick(0);
        lib.cab(R.id.action_delete);
        assertTrue(Library.texts(lib.dialog()).contains("delete 2 selected directories? i.e.\n\"Music\"\n\"Clips\"\n"));
        lib.clickDialog(R.id.btn_positive);
        assertEquals("", folders());
        // With no folders left, getDirectories returns null rather than an empty list.
        Library.await(() -> db.getDirectories(3) == null);
        assertFalse(music.exists());
        try (Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Music's audio row is gone from the store as well.
            assertEquals(0, c.getCount());
        }
    }
}
