/*
 * Robolectric tests for the folder media list, driven through a Library helper that sits on a
 * MediaStoreRule. Each test writes files into a folder, scans them into the store and opens the
 * folder. It then acts through row clicks, menu items, the contextual action mode and dialogs, and
 * checks the rows, the player launch intent, the playback database and the store. Two nested
 * classes stand in for system scanning: a broadcast receiver that moves a store row to a renamed
 * path, and a shadow of MediaScannerConnection that answers a scan with the file's store uri. Most
 * tests call open() first so that the row and menu helpers have a folder to read.
 */
package uk.hd.video.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.hd.video.player.library.Library.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.media.browser.ContentFragment;
import uk.hd.video.player.media.browser.MediaListFragment;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.MediaLibrary;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.ui.activities.PlayerActivity;
import uk.hd.video.player.util.TimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class MediaListTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    /**
     * Built from the rule at field initialisation; JUnit makes a new test instance per test
     * method, so each test gets its own helper over that test's store.
     */
    private final Library lib = new Library(store);
    /**
     * Kept as files so that tests can delete them, check whether they exist, and save playback
     * history against their paths.
     */
    private File movies, beach, city, forest;

    /** Movies holds three videos; newest first: City Beach (1000 B), forest (2000 B), beach trip (3000 B). */
    private void open() {
        movies = Library.folder("Movies");
        beach = lib.video(movies, "beach trip.mp4", 3000, 100);
        city = lib.video(movies, "City Beach.mp4", 1000, 300);
        forest = lib.video(movies, "forest.mp4", 2000, 200);
        // Scanning must come before launching, or the folder opens with no rows. The fourth
        // argument sets the newest-first order: City Beach 300, forest 200, beach trip 100. In
        // detailsAndShare, 200 appears as a Date Added of 200000 ms.
        lib.scan();
        lib.launchFolder(movies);
    }

    private String titles() {
        // The order in the joined string is the adapter order, so a sort or filter check is one
        // string comparison.
        return String.join(",", lib.column(R.id.tv_title));
    }

    private ShadowActivity.IntentForResult player() {
        // Consumes one recorded start, so each call needs its own launch. The checks pin the
        // target to PlayerActivity and the request code to 12142, the code under which the
        // played_indexes result comes back.
        ShadowActivity.IntentForResult started = shadowOf(lib.activity).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12142, started.requestCode);
        return started;
    }

    private SearchView search() {
        // Read from the menu on every call rather than cached, so it follows whatever action view
        // the menu currently holds.
        return (SearchView) lib.menuItem(R.id.action_search).getActionView();
    }

    @Test
    public void showsTheFolderWithLastPlayedLines() {
        movies = Library.folder("Movies");
        forest = lib.video(movies, "forest.mp4", 2000, 200);
        lib.audio(movies, "song.mp3", 500, 100);
        // History is saved before the scan so that the row already has it. 15000 ms of forest's
        // 01:00 gives the 25 progress checked below.
        new MediaDatabase(app()).savePlaybackState(new Track(forest.getPath(), 15000, -1, -1));
        lib.scan();
        lib.launch();
        lib.click(1);
        // The folder's adapter is set some time after the click, so the test polls until it exists
        // before reading any rows.
        Library.await(() -> lib.list().getAdapter() != null);
        assertEquals("Movies", lib.title());
        // The line shows when the state was saved, so the expected text is built from the stored
        // time rather than a fixed date.
        long played = new MediaDatabase(app()).getPlaybackState(forest.getPath()).getTime();
        // Each row is pipe-joined as duration, title, info and size. 2000 B is 1.95 KB, which
        // rounds to 2.0 KB. The song has no history, so it shows the artist instead.
        assertEquals(Arrays.asList("01:00|forest.mp4|Last Played:  " + TimeFormatter.formatDateTime(played) + "|2.0 KB",
                "02:00|song.mp3|Artist|500 B"), lib.rows());
        assertEquals(25, ((ProgressBar) lib.row(0).findViewById(R.id.prg_progress)).getProgress());
        // Without saved history the progress bar is hidden rather than set to zero.
        assertEquals(View.GONE, lib.row(1).findViewById(R.id.prg_progress).getVisibility());
    }

    @Test
    public void playsTheTappedItemWithTheListAsQueue() {
        open();
        lib.menu(R.id.action_by_name);
        lib.menu(R.id.action_ascending);
        // beach trip comes before City Beach, so the name order ignores case; plain char order
        // would put 'C' (67) before 'b' (98).
        assertEquals("beach trip.mp4,City Beach.mp4,forest.mp4", titles());
        lib.click(1);
        // The tapped row's position goes as media_index, and the whole visible list is put into
        // the MediaLibrary singleton as the queue, together with the folder's id.
        assertEquals(1, player().intent.getIntExtra("media_index", -1));
        ArrayList<String> queue = new ArrayList<>();
        for (MediaItem item : MediaLibrary.getInstance().getItems()) queue.add(item.getTitle());
        assertEquals("beach trip.mp4,City Beach.mp4,forest.mp4", String.join(",", queue));
        assertEquals(Library.folderId(movies), MediaLibrary.getInstance().getDirectoryId());

        // The player returns the indexes it played: those rows show the new history.
        new MediaDatabase(app()).savePlaybackState(new Track(city.getPath(), 30000, -1, -1));
        // Index 7 has no row in a three-item list; the result is still handled, and only row 1
        // takes the new history (30000 ms shows as 50, half its duration).
        Intent result = new Intent().putIntegerArrayListExtra("played_indexes", new ArrayList<>(Arrays.asList(1, 7)));
        shadowOf(lib.activity).receiveResult(new Intent(lib.activity, PlayerActivity.class), Activity.RESULT_OK, result);
        assertTrue(Library.text(lib.row(1), R.id.tv_info).startsWith("Last Played:"));
        assertEquals(50, ((ProgressBar) lib.row(1).findViewById(R.id.prg_progress)).getProgress());
        // A row with no history shows the video resolution in its info line.
        assertEquals("1280x720", Library.text(lib.row(0), R.id.tv_info));

        // A file gone from the disk: the toast and a rescan.
        Library.rescanStarted();
        forest.delete();
        // With name ascending, row 2 is forest. Its file is gone but its row remains, so the tap
        // shows a toast, starts loading and a rescan, and does not launch the player.
        lib.click(2);
        assertEquals("Media file does not exists.", ShadowToast.getTextOfLatestToast());
        assertTrue(lib.loading());
        assertTrue(Library.rescanStarted());
        assertNull(shadowOf(lib.activity).getNextStartedActivityForResult());
    }

    @Test
    public void switchesBetweenTheFourViews() {
        open();
        assertEquals("List view", lib.menuItem(R.id.action_list_grid).getTitle().toString());
        String[] names = {"Grid view", "Two-item view", "Simplified view", "List view"};
        // A layout that is not a GridLayoutManager is recorded as 0, so Simplified and List both
        // expect 0.
        int[] spans = {3, 2, 0, 0};
        for (int i = 0; i < 4; i++) {
            lib.menu(R.id.action_list_grid);
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
            // The stored setting for each press: Grid 2, Two-item 3, Simplified 4, List 1.
            assertEquals(i == 3 ? 1 : i + 2, new AppSettings(app()).getMediaView());
            RecyclerView.LayoutManager layout = lib.list().getLayoutManager();
            assertEquals(spans[i], layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).getSpanCount() : 0);
            assertEquals(names[i], lib.menuItem(R.id.action_list_grid).getTitle().toString());
            if (i == 2) {
                // Simplified view puts duration and size into one field (City Beach: 01:00 and
                // 1000 B) and hides the thumbnail.
                assertEquals("01:00 | 1000 B", Library.text(lib.row(0), R.id.tv_size));
                assertEquals(View.GONE, lib.row(0).findViewById(R.id.iv_thumbnail).getVisibility());
            }
        }
        // Grid: 3 columns upright, 5 lying, on the same screen with no folder list stacked over it.
        lib.menu(R.id.action_list_grid);
        // The back stack depth is taken before rotating; an equal depth afterwards shows the
        // change did not push another folder fragment.
        int stacked = lib.activity.getSupportFragmentManager().getBackStackEntryCount();
        RuntimeEnvironment.setQualifiers("+land");
        lib.controller.configurationChange();
        // The same instance after the configuration change shows the activity was not recreated,
        // so the grid must resize in place.
        assertSame(lib.activity, lib.controller.get());
        assertEquals(stacked, lib.activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(5, ((GridLayoutManager) lib.list().getLayoutManager()).getSpanCount());
        RuntimeEnvironment.setQualifiers("+port");
        lib.controller.configurationChange();
        assertEquals(3, ((GridLayoutManager) lib.list().getLayoutManager()).getSpanCount());
    }

    @Test
    public void sortsAndSearches() {
        open();
        assertEquals("City Beach.mp4,forest.mp4,beach trip.mp4", titles());
        assertEquals("Search this directory", search().getQueryHint().toString());
        search().setIconified(false);
        search().setQuery("BEACH", false);
        // The uppercase query still matches both "Beach" and "beach", so matching ignores case;
        // forest drops out.
        assertEquals("City Beach.mp4,beach trip.mp4", titles());
        Spanned title = (Spanned) ((TextView) lib.row(0).findViewById(R.id.tv_title)).getText();
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // One highlight span, starting at 5 because "City " is five chars before the match.
        assertEquals(5, title.getSpanStart(spans[0]));
        assertEquals(app().getResources().getColor(R.color.colorLightBlue), spans[0].getForegroundColor());
        search().setQuery("zzz", false);
        // With no match, the no-results layout shows and the list is made INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, lib.current().getView().findViewById(R.id.lyt_no_results_found).getVisibility());
        assertEquals(View.INVISIBLE, lib.list().getVisibility());
        search().setQuery("", false);
        assertEquals(View.VISIBLE, lib.list().getVisibility());
        assertEquals(3, lib.list().getAdapter().getItemCount());
        // The filter is set again so the sort below can show it was cleared: all three titles
        // return.
        search().setQuery("beach", false);

        // Sorting clears the filter and is kept.
        lib.menu(R.id.action_by_size);
        // Sorting by size keeps the default descending direction: 3000, 2000, 1000 B.
        assertEquals("beach trip.mp4,forest.mp4,City Beach.mp4", titles());
        lib.menu(R.id.action_ascending);
        assertEquals("City Beach.mp4,forest.mp4,beach trip.mp4", titles());
        assertTrue(lib.menuItem(R.id.action_by_size).isChecked());
        assertTrue(lib.menuItem(R.id.action_ascending).isChecked());
        // Changing the key keeps the direction chosen before (ascending), and changing the
        // direction keeps the key.
        lib.menu(R.id.action_by_name);
        assertEquals("beach trip.mp4,City Beach.mp4,forest.mp4", titles());
        lib.menu(R.id.action_descending);
        assertEquals("forest.mp4,City Beach.mp4,beach trip.mp4", titles());
        lib.menu(R.id.action_by_date_added);
        assertEquals("City Beach.mp4,forest.mp4,beach trip.mp4", titles());
        assertTrue(lib.menuItem(R.id.action_by_date_added).isChecked());
        assertTrue(lib.menuItem(R.id.action_descending).isChecked());
        // Date added is stored as sort value 3.
        assertEquals(3, new AppSettings(app()).getSortBy());

        // Back first closes the (empty) search, then leaves the folder.
        search().setQuery("", false);
        // The query is emptied first; the first back press then only iconifies the search, and the
        // second leaves the folder for ContentFragment.
        lib.activity.onBackPressed();
        assertTrue(search().isIconified());
        lib.activity.onBackPressed();
        assertTrue(lib.current() instanceof ContentFragment);
    }

    @Test
    public void selectsAndDeselectsAll() {
        open();
                // A long click starts the action mode with one row selected; the title counts
                // selected over total, and the drawer stays locked closed while the mode is open.
                lib.longClick(0);
        assertEquals("1/3", lib.modeTitle());
        assertTrue(lib.mode().getMenu().getItem(1).isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lib.drawerLock());
        // Inside the mode, a tap toggles that row's selection instead of playing. With two rows
        // selected, menu items 0 and 2 are hidden.
        lib.click(1);
        assertEquals("2/3", lib.modeTitle());
        assertFalse(lib.mode().getMenu().getItem(0).isVisible());
        assertFalse(lib.mode().getMenu().getItem(2).isVisible());
        // Once all three rows are selected, item 4 changes to Deselect all; deselecting one
        // changes it back.
        lib.click(2);
        assertEquals("Deselect all", lib.mode().getMenu().getItem(4).getTitle().toString());
        lib.click(2);
        assertEquals("Select all", lib.mode().getMenu().getItem(4).getTitle().toString());
        lib.cab(R.id.action_select_deselect);
        assertEquals("3/3", lib.modeTitle());
        assertEquals("Deselect all", lib.mode().getMenu().getItem(4).getTitle().toString());
        // Deselecting all leaves nothing selected, which ends the mode and unlocks the drawer.
        lib.cab(R.id.action_select_deselect);
        assertNull(lib.mode());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lib.drawerLock());
        // One selected and deselected again ends the mode; a tap then plays.
        lib.longClick(1);
        lib.click(1);
        assertNull(lib.mode());
        lib.click(1);
        player();
        // The action mode's Play.
        lib.longClick(2);
        lib.cab(R.id.action_play);
        // Play in the action mode uses the selected row's position (2) as media_index and then
        // closes the mode.
        assertEquals(2, player().intent.getIntExtra("media_index", -1));
        assertNull(lib.mode());
    }

    /** Stands in for the system's media scanner: a renamed file's store row follows it. */
    private static final class Scanner extends BroadcastReceiver {
        /**
         * Holds the old path between two broadcasts. The scan of the vanished old path must arrive
         * before the scan of the new one, or the update has no row to match.
         */
        private String gone;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered below only accepts file-scheme data, so getPath gives the file
            // path.
            String path = intent.getData().getPath();
            if (!new File(path).exists()) {
                gone = path;
                return;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
            // Moves the store row from the remembered old path to the new path and name, as a real
            // rescan would.
            context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{gone});
        }
    }

    @Test
    public void renamesFileStoreRowDatabaseAndHistory() {
        open();
        MediaDatabase db = new MediaDatabase(app());
        // History saved on the old path lets the test check that the position follows the rename.
        db.savePlaybackState(new Track(forest.getPath(), 30000, -1, -1));
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // An IntentFilter with a data scheme only matches intents whose data has that scheme, so
        // the file: uri of the scan broadcast is needed for the Scanner to receive it.
        filter.addDataScheme("file");
        app().registerReceiver(new Scanner(), filter);
        lib.longClick(1);
        lib.cab(R.id.action_rename);
        EditText field = lib.dialog().findViewById(R.id.et_field);
        // The field shows the name without its extension.
        assertEquals("forest", field.getText().toString());
        field.setText("woods");
        lib.clickDialog(R.id.btn_positive);
        assertNull(lib.mode());
        File woods = new File(movies, "woods.mp4");
        assertTrue(woods.exists());
        assertFalse(forest.exists());
        // The list reloads some time after the dialog closes, so the test polls for the new title.
        Library.await(() -> titles().contains("woods.mp4"));
        // woods.mp4 keeps forest's place, since the rename leaves its date unchanged.
        assertEquals("City Beach.mp4,woods.mp4,beach trip.mp4", titles());
        assertTrue(db.hasMediaWithPath(woods.getPath()));
        assertFalse(db.hasMediaWithPath(forest.getPath()));
        assertEquals(30000, db.getPlaybackState(woods.getPath()).getPosition());
        try (Cursor c = app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{woods.getPath()}, null)) {
            assertEquals(1, c.getCount());
        }
        // Cancel leaves the name.
        lib.longClick(0);
        lib.cab(R.id.action_rename);
        lib.clickDialog(R.id.btn_negative);
        assertTrue(city.exists());
    }

    @Test
    public void renameShowsANameWithoutExtensionWhole() {
        movies = Library.folder("Movies");
        lib.video(movies, "clip", 1000, 100);
        lib.scan();
        lib.launchFolder(movies);
        lib.longClick(0);
        lib.cab(R.id.action_rename);
        // A name with no dot is shown whole, with nothing cut off as an extension.
        assertEquals("clip", ((EditText) lib.dialog().findViewById(R.id.et_field)).getText().toString());
    }

    @Test
    public void deletesItemsThenLeavesTheEmptyFolder() {
        open();
        MediaDatabase db = new MediaDatabase(app());
        db.savePlaybackState(new Track(forest.getPath(), 30000, -1, -1));
        lib.longClick(1);
        lib.cab(R.id.action_delete);
        // A single selection names the file in the confirmation.
        assertTrue(Library.texts(lib.dialog()).contains("Are you sure you want to delete \"forest.mp4\"?"));
        lib.clickDialog(R.id.btn_positive);
        assertNull(lib.mode());
        // Deleting is followed by a reload, so the test polls until two rows remain.
        Library.await(() -> lib.list().getAdapter().getItemCount() == 2);
        assertFalse(forest.exists());
        assertFalse(db.hasMediaWithPath(forest.getPath()));
        // Both the media entry and its playback state go with the file.
        assertNull(db.getPlaybackState(forest.getPath()));
        try (Cursor c = app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
        lib.longClick(0);
        lib.click(1);
        lib.cab(R.id.action_delete);
        // With more than one item, the message gives the count instead of a name.
        assertTrue(Library.texts(lib.dialog()).contains("delete 2 selected media items? i.e."));
        Library.rescanStarted();
        lib.clickDialog(R.id.btn_positive);
        // The reload finds nothing: back to the folders and a rescan, which finds no media left.
        Library.await(() -> lib.current() instanceof uk.hd.video.player.media.browser.InfoFragment);
        assertTrue(Library.texts(lib.current().getView()).startsWith("No media found"));
        assertFalse(beach.exists() || city.exists());
        assertTrue(Library.rescanStarted());
    }

    /** Stands in for the system's media scanner service: a scan answers with the file's store uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerService {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.MediaColumns.DATA + "=?", paths, null)) {
                c.moveToFirst();
                callback.onScanCompleted(paths[0], ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndex("_id"))));
            }
        }
    }

    @Test
    @Config(shadows = ScannerService.class)
    public void detailsAndShare() {
        movies = Library.folder("Movies");
        forest = lib.video(movies, "forest.mp4", 2000, 200);
        File song = lib.audio(movies, "song.mp3", 500, 100);
        lib.scan();
        lib.launchFolder(movies);
        // forest (date 200) is newer than the song (100), so it is row 0.
        lib.longClick(0);
        lib.cab(R.id.action_details);
        assertEquals("Media details|Name: |forest.mp4|Path: |" + forest.getPath() + "|Size: |2.0 KB|Duration: |01:00|Date Added: |"
                + TimeFormatter.formatDateTime(200000) + "|Mime: |video/mp4|Directory: |" + movies.getPath()
                + "|Resolution: |1280x720|OK", Library.texts(lib.dialog()));
        lib.clickDialog(R.id.btn_positive);
        lib.cab(R.id.action_share);
        Intent chooser = Library.startedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share this video", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals("forest.mp4", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Library.folderId(movies) > 0, share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/video/media/"));
        assertEquals("1/2", lib.modeTitle());
        // Tapping the song adds it; tapping forest removes it, leaving only the song, whose
        // details add artist and album.
        lib.click(1);
        lib.click(0);
        lib.cab(R.id.action_details);
        assertTrue(Library.texts(lib.dialog()).contains("|Artist: |Artist|Album: |Album|"));
        lib.clickDialog(R.id.btn_positive);
        // With both selected, details give a summary: 2000 + 500 = 2500 B, which is 2.44 KB, shown
        // as 2.4 KB.
        lib.click(0);
        lib.cab(R.id.action_details);
        assertEquals("Media details|Selected: |2|Total Size: |2.4 KB|OK", Library.texts(lib.dialog()));
    }
}
