/*
 * Robolectric tests for the player's ⋮ menu, its option strip and its dialogs: repeat mode,
 * background and popup play, details, share, delete, the screen and sound options, the sleep timer
 * and the queue. menu() opens the popup and clicks an entry by its title. screen.option taps a
 * strip row, screen.dialog fetches a dialog fragment's dialog by its tag, and toast() reads the
 * latest toast. find and texts walk view trees to reach list views and text. The Scanner shadow
 * stands in for MediaScannerConnection.scanFile and answers from the store's video table. settings
 * is a separate PlayerSettings on the same application, so it reads back what the screen wrote.
 */
package uk.hd.video.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.controls.PlayerControlsView.PlaybackOption;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.ui.customViews.CircularSeekBar;
import uk.hd.video.player.util.ScreenUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerOpenTest.BackFinishes.class, PlayerMenuTest.Scanner.class})
public class PlayerMenuTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    private PlayerOpenTest.Screen screen;
    private List<MediaItem> items;
    private PlayerSettings settings;

    /** The device's media scanner reports the store's uri for each scanned path. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * For each path, the shadow queries the video table for the row whose DATA column equals
         * that path and reports a content uri made from the row's _ID. The first row is read
         * without checking what moveToFirst returned, so each scanned path must already be in the
         * store.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                    cursor.moveToFirst();
                    callback.onScanCompleted(path, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)));
                }
            }
        }
    }

    @Before
    public void setUp() {
        screen = new PlayerOpenTest.Screen(store);
        items = screen.library();
        settings = new PlayerSettings(screen.app);
    }

    /** Picks an entry of the ⋮ menu as a user taps it. */
    private MenuItem menu(String title) {
        // The entries are matched by their exact title in the list view of the latest popup
        // window. The idle after the click runs any work the click posts. The MenuItem is returned
        // so callers can check its checked state, and an unknown title fails with an
        // AssertionError that names it.
        screen.click(R.id.ibn_menu);
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            if (title.equals(item.getTitle().toString())) {
                list.performItemClick(null, i, i);
                PlayerOpenTest.Screen.idle(0);
                return item;
            }
        }
        throw new AssertionError(title);
    }

    // Searches depth-first, the given view included, and returns the first view of the given type,
    // or null if there is none.
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Joins the text of every TextView in depth-first order, each followed by "|". "Name: |b.mp4|"
    // therefore means a label view followed by a value view, while views that are neither a
    // TextView nor a ViewGroup add nothing.
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void repeatModeFromTheMenuAndTheStrip() {
        screen.fromList(items, 1);
        // Play Single is checked when the player opens, and picking Loop All stores repeat mode 4.
        assertTrue(menu("Play Single").isChecked());
        menu("Loop All");
        assertEquals(4, settings.getRepeatMode());
        assertTrue(menu("Loop All").isChecked());

        // One tap on the strip row moves the mode from 4 to 0, and the toast and the row's label
        // both read Shuffle. The next tap gives Play Single.
        View row = screen.option(PlaybackOption.REPEAT_MODE);
        assertEquals(0, settings.getRepeatMode());
        assertEquals("Shuffle", toast());
        assertEquals("Shuffle", ((TextView) row.findViewById(R.id.tv_option)).getText().toString());
        screen.option(PlaybackOption.REPEAT_MODE);
        assertEquals("Play Single", toast());
    }

    @Test
    public void backgroundPlayClosesTheScreenAndPlaysOn() {
        screen.fromList(items, 1);
        // Choosing Background Play from the menu turns the mode on and closes the screen within
        // 600 ms. Even after the activity is destroyed, the service keeps playing b.mp4.
        menu("Background Play");
        assertTrue(settings.isBackgroundMode());
        PlayerOpenTest.Screen.idle(600);
        assertTrue(screen.activity.isFinishing());
        screen.controller.pause().stop().destroy();
        assertTrue(screen.service.isPlaying());
        assertEquals("b.mp4", screen.playing());

        screen.fromList(items, 2);
        // The entry is still checked from the first part, and clicking it turns background mode
        // off. The strip row then turns it back on, and the screen closes again.
        assertTrue(menu("Background Play").isChecked());
        assertFalse(settings.isBackgroundMode());
        screen.option(PlaybackOption.BACKGROUND_PLAY);
        assertEquals("Background play enabled", toast());
        PlayerOpenTest.Screen.idle(600);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void popupPlayAsksForTheOverlayFirstAndIsForVideoOnly() {
        screen.fromList(items, 3);
        // Item 3 is a song, so popup play is refused with a toast.
        screen.option(PlaybackOption.POPUP_PLAY);
        assertEquals("Popup Play is only available for Videos", toast());
        screen.controller.pause().stop().destroy();

        screen.fromList(items, 1);
        // Without the overlay permission, the menu entry opens the system overlay-permission
        // screen for a result. The strip row first shows a dialog whose positive button leads to
        // the same screen, and the player stays open either way.
        menu("Popup Play");
        Intent overlay = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        screen.option(PlaybackOption.POPUP_PLAY);
        screen.press(screen.dialog("alert_dialog_fragment"), R.id.btn_positive);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(screen.activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(screen.activity.isFinishing());

        // Once overlays are allowed, popup play closes the activity while the service keeps
        // playing and reports its controller as active.
        ShadowSettings.setCanDrawOverlays(true);
        screen.click(R.id.ibn_play_pause);
        screen.option(PlaybackOption.POPUP_PLAY);
        assertTrue(screen.activity.isFinishing());
        screen.controller.pause().stop().destroy();
        assertTrue(screen.service.isControllerActive());
        assertTrue(screen.service.isPlaying());

        // Back to full screen from the window: the same playback goes on, the window closes.
        MediaPlayer player = screen.player();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The full-screen button is pressed in the most recently added window view, and the
        // activity it starts is opened. The same MediaPlayer instance carries on and the
        // controller is no longer active.
        windows.get(windows.size() - 1).findViewById(R.id.ibn_full_screen).performClick();
        screen.open(screen.nextActivity());
        assertSame(player, screen.player());
        assertTrue(screen.service.isPlaying());
        assertFalse(screen.service.isControllerActive());
    }

    @Test
    public void detailsOfTheCurrentItem() {
        screen.fromList(items, 1);
        menu("Details");
        // The details dialog is flattened with texts, so each check matches a label followed by
        // its value, such as the 1280x720 resolution of the MediaStore row.
        String details = texts(screen.dialog("alert_dialog_fragment").getWindow().getDecorView());
        assertTrue(details, details.contains("Name: |b.mp4|"));
        assertTrue(details, details.contains("Path: |/sdcard/Movies/b.mp4|"));
        assertTrue(details, details.contains("Duration: |02:00|"));
        assertTrue(details, details.contains("Directory: |/sdcard/Movies|"));
        assertTrue(details, details.contains("Resolution: |1280x720|"));
    }

    @Test
    public void shareTheCurrentItem() {
        screen.fromList(items, 1);
        menu("Share");
        Intent chooser = screen.nextActivity();
        // The share comes wrapped in a chooser, and the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT, carrying the item's content uri as its stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals("b.mp4", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(items.get(1).getContentUri(), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private boolean stored(MediaItem item) {
        // An item counts as stored while a query on its own content uri returns at least one row.
        try (Cursor cursor = screen.app.getContentResolver().query(item.getContentUri(), null, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    @Test
    public void deleteRemovesTheFileThenPlaysOnOrClosesByRepeatMode() {
        // In mode 3, cancelling the dialog keeps the file. Confirming it removes both the
        // MediaStore row and the database record and plays on with the next item, c.mp4. The
        // shared items list shrinks from a, b, c, d to a, c, d.
        settings.setRepeatMode(3);
        screen.fromList(items, 1);
        MediaItem b = items.get(1);
        menu("Delete");
        screen.press(screen.dialog("alert_dialog_fragment"), R.id.btn_negative);
        assertTrue(stored(b));
        menu("Delete");
        screen.press(screen.dialog("alert_dialog_fragment"), R.id.btn_positive);
        PlayerOpenTest.Screen.idle(300);
        assertFalse(stored(b));
        assertNull(new MediaDatabase(screen.app).getMedia(b.getId()));
        assertEquals("c.mp4", screen.playing());
        assertTrue(screen.service.isPlaying());
        assertEquals(3, items.size());

        // The last item: nothing follows, the player closes.
        screen.click(R.id.ibn_next);
        menu("Delete");
        screen.press(screen.dialog("alert_dialog_fragment"), R.id.btn_positive);
        assertTrue(screen.activity.isFinishing());

        // Shuffle: another item, picked at random.
        settings.setRepeatMode(0);
        // In shuffle mode, deleting c at index 1 leaves only a, so the random pick can only land
        // on a.mp4 and the screen stays open.
        screen.fromList(items, 1);
        menu("Delete");
        screen.press(screen.dialog("alert_dialog_fragment"), R.id.btn_positive);
        PlayerOpenTest.Screen.idle(300);
        assertEquals(1, items.size());
        assertEquals("a.mp4", screen.playing());
        assertFalse(screen.activity.isFinishing());

        // In mode 1, deleting the last remaining item closes the screen and empties the list.
        settings.setRepeatMode(1);
        menu("Delete");
        screen.press(screen.dialog("alert_dialog_fragment"), R.id.btn_positive);
        assertTrue(screen.activity.isFinishing());
        assertTrue(items.isEmpty());
    }

    @Test
    public void rotationResizeNightModeAndMuteFromTheStrip() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        screen.fromList(items, 1);
        // Three taps cycle the rotation through portrait lock, sensor landscape and full sensor,
        // and the stored setting ends back at 0.
        screen.option(PlaybackOption.SCREEN_ROTATION);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.activity.getRequestedOrientation());
        assertEquals("Portrait Lock", toast());
        screen.option(PlaybackOption.SCREEN_ROTATION);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.activity.getRequestedOrientation());
        screen.option(PlaybackOption.SCREEN_ROTATION);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, screen.activity.getRequestedOrientation());
        assertEquals(0, settings.getScreenRotation());

        View texture = screen.view(R.id.txv_video);
        // Fill Screen (resize mode 1) scales the 16:9 video to the screen height. For example, a
        // 1080 px height gives a width of 1080 * 1280 / 720 = 1920 px. Three more taps, four in
        // all, bring the label back to Best Fit.
        screen.option(PlaybackOption.SCREEN_RESIZE);
        assertEquals("Fill Screen", toast());
        assertEquals(1, settings.getScreenResize());
        int height = (int) ScreenUtils.getScreenHeight(screen.activity, ScreenUtils.DimensionUnit.PIXEL, false);
        texture.measure(0, 0);
        assertEquals(height * 1280 / 720, texture.getMeasuredWidth());
        for (int i = 0; i < 3; i++) {
            screen.option(PlaybackOption.SCREEN_RESIZE);
        }
        assertEquals("Best Fit", toast());

        // Night mode toggles the overlay view between VISIBLE and INVISIBLE, not GONE.
        screen.option(PlaybackOption.NIGHT_MODE);
        assertEquals(View.VISIBLE, screen.view(R.id.v_night_mode).getVisibility());
        assertEquals("Night mode enabled", toast());
        screen.option(PlaybackOption.NIGHT_MODE);
        assertEquals(View.INVISIBLE, screen.view(R.id.v_night_mode).getVisibility());

        // Mute sets the player's left volume to 0, and unmuting sets it back to 1.
        screen.option(PlaybackOption.MUTE_VOLUME);
        assertEquals(0f, shadowOf(screen.player()).getLeftVolume(), 0);
        assertEquals("Volume muted", toast());
        screen.option(PlaybackOption.MUTE_VOLUME);
        assertEquals(1f, shadowOf(screen.player()).getLeftVolume(), 0);
        assertEquals("Volume un-muted", toast());
    }

    private TextView timer() {
        // The controls are shown first so the strip's rows are bound. The sleep timer row is
        // looked up at the position equal to the SLEEP_TIMER ordinal, so the rows follow the
        // enum's order.
        screen.showControls();
        return ((RecyclerView) screen.view(R.id.rv_options))
                .findViewHolderForAdapterPosition(PlaybackOption.SLEEP_TIMER.ordinal()).itemView.findViewById(R.id.tv_timer);
    }

    private Dialog sleepTimer() {
        screen.option(PlaybackOption.SLEEP_TIMER);
        return screen.dialog("alert_dialog_fragment");
    }

    @Test
    public void sleepTimerSetsCountsDownTurnsOffAndCloses() {
        screen.fromList(items, 1);
        Dialog dialog = sleepTimer();
        // Opening the timer dialog pauses playback, and Set resumes it. A progress of 20 is stored
        // as 20 * 60000 ms.
        assertFalse(screen.service.isPlaying());
        ((CircularSeekBar) dialog.findViewById(R.id.sb_timer)).setProgress(20);
        screen.press(dialog, R.id.btn_set);
        assertTrue(screen.service.isPlaying());
        assertEquals(20 * 60000, settings.getSleepTimerDuration());
        PlayerOpenTest.Screen.idle(60000);
        // After one minute of the 20, the countdown label reads just under 19:00, and the reopened
        // dialog rounds this to 19 min.
        assertTrue(timer().getText().toString().startsWith("18:5"));

        dialog = sleepTimer();
        assertEquals("19 min.", ((TextView) dialog.findViewById(R.id.tv_timer)).getText().toString());
        // Cancel leaves the stored duration unchanged. Turn Off sets it to 0 and hides the label,
        // so 20 minutes can then pass without the screen closing.
        screen.press(dialog, R.id.btn_cancel);
        assertEquals(20 * 60000, settings.getSleepTimerDuration());
        screen.press(sleepTimer(), R.id.btn_turn_off);
        assertEquals(0, settings.getSleepTimerDuration());
        assertEquals(View.GONE, timer().getVisibility());
        screen.click(R.id.ibn_play_pause);
        PlayerOpenTest.Screen.idle(20 * 60000);
        assertFalse(screen.activity.isFinishing());

        screen.click(R.id.ibn_play_pause);
        dialog = sleepTimer();
        ((CircularSeekBar) dialog.findViewById(R.id.sb_timer)).setProgress(1);
        screen.press(dialog, R.id.btn_set);
        PlayerOpenTest.Screen.idle(61000);
        assertTrue(screen.activity.isFinishing());
        assertFalse(screen.service.isPlaying());
    }

    @Test
    public void queueListsTheListAndPlaysThePickedItem() {
        screen.fromList(items, 1);
        screen.click(R.id.ibn_media_queue);
        Dialog queue = screen.dialog("media_queue_dialog_fragment");
        RecyclerView rows = queue.findViewById(R.id.rv_queue);
        // The queue shows all four items in list order, so row 2 is c.mp4. Tapping that row plays
        // it, updates the title and dismisses the dialog.
        assertEquals(4, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(texts(row), texts(row).contains("c.mp4"));
        row.findViewById(R.id.lyt_item_container).performClick();
        PlayerOpenTest.Screen.idle(300);
        assertEquals("c.mp4", screen.playing());
        assertEquals("c.mp4", screen.text(R.id.tv_title));
        assertNull(screen.dialog("media_queue_dialog_fragment"));
    }
}
