/*
 * Tests DirectoryAdapter and MediaAdapter under Robolectric against a MediaDatabase that the
 * @Before method fills from a fake media store, using MediaStoreHelper, FolderLoader and then the
 * database inserts. Each test builds an adapter and passes it to show(), which attaches it to a
 * RecyclerView in the activity and lays the list out so that every row has a view holder. The test
 * then reads the row views through row, folderRow, mediaRow and assertRow. The activity, the
 * database and the events list are shared by all tests; click listeners and the filter listener
 * append to events. After any change to an adapter, layout() has to run again before rows are
 * read, because only that rebinds the views.
 */
package uk.hd.video.player.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.applications.GlideHelper;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.media.FolderLoader;
import uk.hd.video.player.media.MediaStoreHelper;
import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.Track;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Folder of a.mp4 and b.mp4; folder rows show it as their path text.
     */
    private static final String MOVIES = "/storage/emulated/0/Movies";
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    private AppCompatActivity activity;
    private MediaDatabase db;
    /**
     * Filled by the click listeners and the filter listener, and emptied by filter() before each
     * query.
     */
    private final List<String> events = new ArrayList<>();

    /** Movies: a.mp4, b.mp4; Music: c.mp3 (audio), d.mp4; scanned as WorkerService does. */
    @Before
    public void scanAndStartHost() {
        // Arguments are path, duration in ms and size in bytes, as the expected texts show: 61000
        // ms is shown as "01:01" and 2048 bytes as "2.0 KB".
        store.addVideo(MOVIES + "/a.mp4", 61000, 2048);
        store.addVideo(MOVIES + "/b.mp4", 1000, 1024);
        // 3723000 ms is 1 h 2 min 3 s, shown as "1:02:03"; 3 * 1024 * 1024 bytes is shown as "3.0
        // MB".
        store.addAudio("/storage/emulated/0/Music/c.mp3", 3723000, 3 * 1024 * 1024, 1);
        store.addVideo("/storage/emulated/0/Music/d.mp4", 1000, 512);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so that inflation during onCreate uses the light theme,
        // whose selected-row colour assertSelected compares against.
        controller.get().setTheme(R.style.AppTheme_Light);
        activity = controller.setup().get();
        // Scan order: read every item, group the items by folder, then store the directories
        // before the media; tests read them back with getDirectories(mode) and getAllMedia().
        List<MediaItem> items = new MediaStoreHelper(activity).getAll();
        List<MediaDetails> folders = new FolderLoader(activity).groupByFolder(items);
        db = new MediaDatabase(activity);
        db.insertDirectories(folders);
        db.saveMedia(items);
    }

    @Test
    public void directoryAdapterShowsTotalsHeaderAndAFolderRowPerMode() {
        // Audio-player mode (3): videos and audios.
        RecyclerView list = show(new DirectoryAdapter(activity, Color.RED, 3, db.getDirectories(3)), new LinearLayoutManager(activity));
        // One header row plus the two folders, Movies and Music.
        assertEquals(3, list.getAdapter().getItemCount());
        // Totals across all four files: 3145728 + 2048 + 1024 + 512 = 3149312 bytes, about 3.003
        // MB, which is shown as "3.0 MB".
        assertRow(row(list, 0), R.id.tv_count, "3 Videos, 1 Audio, 4 Total", R.id.tv_size, "3.0 MB");
        View movies = folderRow(list, "Movies");
        // Folder rows reuse view ids for other data: tv_duration holds the folder path, tv_title
        // the counts and tv_date the size, here 2048 + 1024 = 3072 bytes, or "3.0 KB".
        assertRow(movies, R.id.tv_duration, MOVIES, R.id.tv_title, "2 Videos", R.id.tv_date, "3.0 KB");
        assertNotNull(((ImageView) movies.findViewById(R.id.iv_icon)).getDrawable());
        assertRow(folderRow(list, "Music"), R.id.tv_title, "1 Video, 1 Audio, 2 Total", R.id.tv_date, "3.0 MB");
        // A header holder that the list makes later shows the totals too.
        DirectoryAdapter adapter = (DirectoryAdapter) list.getAdapter();
        // View type 1 is the header's type here; binding it at position 0 fills the same totals
        // views.
        RecyclerView.ViewHolder header = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(header, 0);
        assertRow(header.itemView, R.id.tv_count, "3 Videos, 1 Audio, 4 Total", R.id.tv_size, "3.0 MB");
        // Video mode (1): only video counts and sizes.
        list = show(new DirectoryAdapter(activity, Color.RED, 1, db.getDirectories(1)), new LinearLayoutManager(activity));
        // Counting videos only gives 2048 + 1024 + 512 = 3584 bytes, which is "3.5 KB".
        assertRow(row(list, 0), R.id.tv_count, "3 Videos", R.id.tv_size, "3.5 KB");
        // Sizes under 1 KB are shown in plain bytes.
        assertRow(folderRow(list, "Music"), R.id.tv_title, "1 Video", R.id.tv_date, "512 B");
        // No folders: no rows, not even the header.
        assertEquals(0, new DirectoryAdapter(activity, Color.RED, 3, null).getItemCount());
    }

    @Test
    public void directoryAdapterReportsClicksAndSelectsAsContentFragmentDoes() {
        DirectoryAdapter adapter = new DirectoryAdapter(activity, Color.RED, 3, db.getDirectories(3));
        adapter.setListener(new DirectoryAdapter.OnDirectoryClickListener() {
            public void onItemLongClick(int position) { events.add("long:" + position); }
            public void onItemClick(int position) { events.add("click:" + position); }
        });
        // Clicks are made on lyt_container; the listener receives adapter positions, so 0 is the
        // header and 2 is the second folder.
        RecyclerView list = show(adapter, new LinearLayoutManager(activity));
        row(list, 0).findViewById(R.id.lyt_container).performLongClick();
        row(list, 2).findViewById(R.id.lyt_container).performClick();
        assertEquals(asList("long:0", "click:2"), events);

        // A long-press on the header selects all: the header and every row are highlighted.
        adapter.selectAll();
        layout(list);
        // Selected positions are folder indexes, not adapter positions: two folders give 0 and 1,
        // and the header is not counted.
        assertEquals(asList(0, 1), adapter.getSelectedPositions());
        assertSelected(list, true, true, true);
        // Deselecting one row leaves the all-selected state; re-selecting it returns there.
        adapter.toggleSelection(2);
        layout(list);
        assertEquals(asList(0), adapter.getSelectedPositions());
        // Rows are checked by adapter position: header, Movies, Music.
        assertSelected(list, false, true, false);
        adapter.toggleSelection(2);
        layout(list);
        assertSelected(list, true, true, true);
        adapter.clearSelection();
        layout(list);
        assertEquals(0, adapter.getSelectedCount());
        assertSelected(list, false, false, false);
    }

    @Test
    public void mediaAdapterRowsShowDurationSizeAndLastPlayedOrSourceInEachView() {
        // Saved position 30500 of a 61000 ms clip is half, so the progress bar below reads 50.
        Track state = new Track(MOVIES + "/a.mp4");
        state.setPosition(30500);
        db.savePlaybackState(state);
        List<MediaItem> items = db.getAllMedia();
        // Checks that GlideHelper yields a request object under Robolectric, so the thumbnail load
        // in binding has something to go through.
        assertNotNull(GlideHelper.with(activity));

        RecyclerView list = show(new MediaAdapter(activity, items, 1), new LinearLayoutManager(activity));
        View a = mediaRow(list, "a.mp4");
        assertRow(a, R.id.tv_duration, "01:01", R.id.tv_size, "2.0 KB");
        // The two spaces after the colon are part of the expected text.
        assertTrue(text(a, R.id.tv_info).startsWith("Last Played:  "));
        ProgressBar progress = a.findViewById(R.id.prg_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(50, progress.getProgress());
        // The thumbnail request went through GlideRequests and set the placeholder.
        assertNotNull(((ImageView) a.findViewById(R.id.iv_thumbnail)).getDrawable());
        View b = mediaRow(list, "b.mp4");
        assertEquals(View.GONE, b.findViewById(R.id.prg_progress).getVisibility());
        // b has no saved playback state, so the bar is hidden and the info line shows the
        // resolution text instead of the last-played line.
        assertEquals("1280x720", text(b, R.id.tv_info));
        // Durations of an hour or more gain an hour field; the audio row's info line shows its
        // artist.
        assertRow(mediaRow(list, "c.mp3"), R.id.tv_duration, "1:02:03", R.id.tv_size, "3.0 MB", R.id.tv_info, "Artist");

        // Simplified list (4): no thumbnail or duration, "duration | size".
        a = mediaRow(show(new MediaAdapter(activity, items, 4), new LinearLayoutManager(activity)), "a.mp4");
        assertEquals(View.GONE, a.findViewById(R.id.iv_thumbnail).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_duration).getVisibility());
        assertEquals("01:01 | 2.0 KB", text(a, R.id.tv_size));

        // Grid (2), with last-played status turned off: the source line instead.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_show_last_played_status_key), false).commit();
        MediaAdapter grid = new MediaAdapter(activity, items, 2);
        list = show(grid, new GridLayoutManager(activity, 3));
        a = mediaRow(list, "a.mp4");
        assertRow(a, R.id.tv_duration, "01:01", R.id.tv_info, "1280x720");
        assertEquals(View.GONE, a.findViewById(R.id.prg_progress).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_selected_overlay).getVisibility());
        // toggleSelection takes both the index in the full item list and the item's path.
        grid.toggleSelection(items.indexOf(grid.findItem(MOVIES + "/a.mp4")), MOVIES + "/a.mp4");
        layout(list);
        // The row is looked up again after layout because rebinding may hand the item to a
        // different view.
        assertEquals(View.VISIBLE, mediaRow(list, "a.mp4").findViewById(R.id.v_selected_overlay).getVisibility());
    }

    @Test
    public void mediaAdapterFiltersHighlightsSelectsByPathAndRefreshesState() throws Exception {
        List<MediaItem> items = db.getAllMedia();
        MediaAdapter adapter = new MediaAdapter(activity, items, 1);
        adapter.setFilterListener(() -> events.add("filtered"));
        RecyclerView list = show(adapter, new LinearLayoutManager(activity));
        String b = MOVIES + "/b.mp4";
        MediaItem itemB = adapter.findItem(b);
        assertEquals(b, itemB.getIdentifier());
        // An unknown path gives null rather than an exception.
        assertNull(adapter.findItem("/storage/emulated/0/none.mp4"));
        // b is selected before filtering so that it becomes a hidden selection once the filter
        // excludes it.
        adapter.toggleSelection(items.indexOf(itemB), b);

        // Matching ignores case: "A.MP" matches "a.mp4", and the span from 0 to 4 covers exactly
        // the four matched characters.
        filter(adapter, "A.MP");
        layout(list);
        assertEquals(1, adapter.getItemCount());
        Spanned title = (Spanned) ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText();
        assertEquals("a.mp4", title.toString());
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, title.getSpanStart(spans[0]));
        assertEquals(4, title.getSpanEnd(spans[0]));
        assertEquals(activity.getColor(R.color.colorLightBlue), spans[0].getForegroundColor());
        // Select all takes only the visible item; the hidden selection is kept by path.
        adapter.selectAll();
        // Two selections: the visible a.mp4 added by selectAll, plus the hidden b.mp4 kept from
        // before.
        assertEquals(2, adapter.getSelectedCount());
        assertTrue(adapter.getSelectedKeys().containsAll(asList(b, MOVIES + "/a.mp4")));
        // An empty query brings back all four items.
        filter(adapter, "");
        assertEquals(4, adapter.getItemCount());
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedCount());

        // Back from the player: played rows re-read their state; out-of-range indexes are skipped.
        Track state = new Track(b);
        // 500 ms of b's 1000 ms duration is half, so its progress reads 50.
        state.setPosition(500);
        db.savePlaybackState(state);
        // Index 99 is beyond the four items; the call must skip it without failing.
        adapter.refreshItems(asList(items.indexOf(itemB), 99));
        layout(list);
        View rowB = mediaRow(list, "b.mp4");
        assertTrue(text(rowB, R.id.tv_info).startsWith("Last Played:  "));
        assertEquals(50, ((ProgressBar) rowB.findViewById(R.id.prg_progress)).getProgress());
    }

    /**
     * The list is made the activity's content view so it is attached to a window before measuring
     * and laying out.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager manager) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);
        return list;
    }

    /**
     * Idling the main looper first runs posted work, such as adapter notifications and filter
     * results. The exact 1080 by 4000 px size leaves room for all rows, so
     * findViewHolderForAdapterPosition finds each one.
     */
    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * The filter publishes its result through the main looper, so this polls: it sleeps 5 ms and
     * idles the looper until the listener logs "filtered" or 5 seconds pass. Exactly one event
     * must arrive.
     */
    private void filter(MediaAdapter adapter, String query) throws InterruptedException {
        events.clear();
        adapter.getFilter().filter(query);
        long deadline = System.currentTimeMillis() + 5000;
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(asList("filtered"), events);
    }

    private static View row(RecyclerView list, int position) {
        // Fails with a NullPointerException if the position has no laid-out holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View folderRow(RecyclerView list, String name) {
        return find(list, R.id.tv_subtitle, name);
    }

    private static View mediaRow(RecyclerView list, String title) {
        return find(list, R.id.tv_title, title);
    }

    /**
     * Scans every adapter position and returns the first row whose view with that id has exactly
     * this text. Rows lacking the view, such as the header, are skipped.
     */
    private static View find(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(id) != null && text.equals(text(row, id))) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pairs of view id and expected text. */
    private static void assertRow(View row, Object... idsAndTexts) {
        // Even indexes hold Integer view ids and the following odd indexes hold the expected
        // strings; an odd-length array fails on the last id.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], text(row, (Integer) idsAndTexts[i]));
        }
    }

    /**
     * rows[i] is the expected state of adapter position i. A row counts as selected only when its
     * container background is a ColorDrawable of the light theme's selected colour.
     */
    private void assertSelected(RecyclerView list, boolean... rows) {
        int selectedColor = activity.getColor(R.color.colorSelectedItem_lt);
        for (int i = 0; i < rows.length; i++) {
            Object background = row(list, i).findViewById(R.id.lyt_container).getBackground();
            boolean selected = background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == selectedColor;
            assertEquals("row " + i, rows[i], selected);
        }
    }
}
