/*
 * Robolectric tests that drive MainActivity through the Library helper. Each test seeds media
 * files and store rows, runs a scan if it needs one, and launches the activity. It then acts by
 * clicks, back presses, lifecycle calls and permission answers. It asserts on the shown fragment
 * and views, toasts, started services and activities, and the stored rate-us settings. JUnit
 * builds a fresh instance for each test, so the rule and lib hold no state between tests. The view
 * helpers read lib.activity, so they only work after a launch.
 */
package uk.hd.video.player.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.hd.video.player.library.Library.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.media.browser.ContentFragment;
import uk.hd.video.player.media.browser.InfoFragment;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.MediaLibrary;
import uk.hd.video.player.services.PlayerService;
import uk.hd.video.player.services.WorkerService;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.PlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order matters because answer sends one result per entry in this order, and the
     * mixed-result test denies index 1 only.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    /**
     * Field initializers run in declaration order, so the rule exists before lib takes it; lib's
     * constructor also pauses the choreographer for every test.
     */
    private final Library lib = new Library(store);

    /**
     * Looks up a view in the most recently launched activity.
     */
    private View view(int id) {
        return lib.activity.findViewById(id);
    }

    /**
     * The idle after the back press lets posted fragment changes and dialogs settle before the
     * test asserts.
     */
    private void back() {
        lib.activity.onBackPressed();
        Library.idle();
    }

    private String[] requested() {
        return shadowOf(lib.activity).getLastRequestedPermission().requestedPermissions;
    }

    /**
     * Sends the same result for both storage permissions under request code 266, the code the
     * granted test checks the activity used.
     */
    private void answer(int result) {
        lib.activity.onRequestPermissionsResult(266, STORAGE, new int[]{result, result});
    }

    /**
     * One video is on disk but no scan has run, so the launch shows the waiting info screen and
     * starts the worker. The library binds to the worker only while resumed: a pause leaves no
     * bound connections.
     */
    @Test
    public void emptyLibraryWaitsForTheScanThenShowsTheFolders() {
        lib.video(Library.folder("Movies"), "a.mp4", 1000, 100);
        lib.launch();
        assertTrue(lib.current() instanceof InfoFragment);
        assertEquals("Please wait|Looking for videos and audio files on this device.", Library.texts(lib.current().getView()));
        assertNull(lib.current().getView().findViewById(R.id.iv_info).getAnimation());
        assertEquals(View.GONE, lib.current().getView().findViewById(R.id.btn_ask_permission).getVisibility());
        assertTrue(lib.loading());
        assertEquals(View.VISIBLE, view(R.id.lyt_intro).getVisibility());
        // getNextStartedService removes the intent it returns, so later checks see only newer
        // starts.
        assertEquals(WorkerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The system runs the worker; back in front, the library binds to it and shows the scan's folders.
        lib.runWorker();
        // Pausing and resuming after the worker runs makes the resume the point where the bind
        // happens.
        lib.controller.pause();
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
        lib.controller.resume();
        // await idles the looper in a loop, because the switch to the folder list follows the
        // bound scan result and not a single frame.
        Library.await(() -> lib.current() instanceof ContentFragment);
        assertFalse(lib.loading());
        assertEquals(2, lib.list().getAdapter().getItemCount());
        lib.controller.pause();
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void unknownFolderGivesAToastAndARescan() {
        lib.video(Library.folder("Movies"), "a.mp4", 1000, 100);
        lib.scan();
        // Drains the service starts left by the scan, so the next rescanStarted call sees only
        // starts caused by the launch with the unknown id 99.
        Library.rescanStarted();
        lib.launch(new Intent(app(), MainActivity.class).putExtra("reference_id", 99));
        assertEquals("Directory does not exists.", ShadowToast.getTextOfLatestToast());
        assertTrue(Library.rescanStarted());
        // The first back leaves the failed folder screen for the folder list; only the second back
        // finishes.
        back();
        assertTrue(lib.current() instanceof ContentFragment);
        assertFalse(lib.activity.isFinishing());
        back();
        assertTrue(lib.activity.isFinishing());
    }

    /**
     * Storage is denied before the launch, so the activity asks at start and starts no worker
     * until the answer grants.
     */
    @Test
    public void grantedPermissionStartsTheScan() {
        shadowOf(app()).denyPermissions(STORAGE);
        lib.launch();
        assertArrayEquals(STORAGE, requested());
        assertEquals(266, shadowOf(lib.activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app()).getNextStartedService());
        // The shadow grant comes before the answer, so the permission state matches the result
        // delivered.
        shadowOf(app()).grantPermissions(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(WorkerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * With a rationale, a denial opens an explanation dialog. Its positive button asks again, and
     * a second denial followed by the negative button shows the error screen with an animated icon
     * and a button that asks again.
     */
    @Test
    public void deniedWithRationaleExplainsThenShowsTheErrorScreen() {
        shadowOf(app()).denyPermissions(STORAGE);
        for (String p : STORAGE) shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        lib.launch();
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(Library.texts(lib.dialog()).startsWith("Allow storage access|The app needs access"));
        // Each request leaves a new record in the shadow, so a different object after the click
        // proves a new request was made.
        Object asked = shadowOf(lib.activity).getLastRequestedPermission();
        lib.clickDialog(R.id.btn_positive);
        assertNotSame(asked, shadowOf(lib.activity).getLastRequestedPermission());
        answer(PackageManager.PERMISSION_DENIED);
        lib.clickDialog(R.id.btn_negative);
        assertFalse(lib.loading());
        assertTrue(lib.current() instanceof InfoFragment);
        View screen = lib.current().getView();
        assertTrue(Library.texts(screen).startsWith("Storage access denied|Without storage access"));
        assertNotNull(screen.findViewById(R.id.iv_info).getAnimation());
        asked = shadowOf(lib.activity).getLastRequestedPermission();
        screen.findViewById(R.id.btn_ask_permission).performClick();
        assertNotSame(asked, shadowOf(lib.activity).getLastRequestedPermission());
        assertArrayEquals(STORAGE, requested());
    }

    /**
     * With no rationale shown, the dialog's positive button opens this package's details page in
     * the system settings.
     */
    @Test
    public void deniedForGoodOpensTheAppSettings() {
        shadowOf(app()).denyPermissions(STORAGE);
        lib.launch();
        answer(PackageManager.PERMISSION_DENIED);
        lib.clickDialog(R.id.btn_positive);
        Intent settings = Library.startedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app().getPackageName(), null), settings.getData());
        // Granted there, back in the library the scan starts.
        assertFalse(lib.activity.isFinishing());
        shadowOf(app()).grantPermissions(STORAGE);
        // The scan starts on return even with RESULT_CANCELED, because the permission is granted
        // by then.
        shadowOf(lib.activity).receiveResult(settings, MainActivity.RESULT_CANCELED, null);
        assertEquals(WorkerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Only READ_EXTERNAL_STORAGE has a rationale; the answer grants WRITE and denies READ, and the
     * negative button closes the dialog without finishing.
     */
    @Test
    public void oneGrantedOneDeniedExplainsOnlyTheDenied() {
        shadowOf(app()).denyPermissions(STORAGE);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        lib.launch();
        lib.activity.onRequestPermissionsResult(266, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        lib.clickDialog(R.id.btn_negative);
        assertNull(lib.dialog());
        assertFalse(lib.activity.isFinishing());
    }

    /**
     * Two videos are scanned and queued in MediaLibrary, and the player service runs as a bound
     * service. Item 0 is loaded before the launch, so the header replaces the intro.
     */
    @Test
    public void nowPlayingHeaderShowsAndControlsThePlayer() {
        File movies = Library.folder("Movies");
        lib.video(movies, "one.mp4", 1000, 200);
        lib.video(movies, "two.mp4", 1000, 100);
        lib.scan();
        List<MediaItem> items = new MediaDatabase(app()).getVideos();
        for (MediaItem item : items) {
            // Each content uri gets a 60000 ms duration with no preparation delay, so the shadow
            // player can prepare and report progress.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), item.getContentUri()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MediaLibrary.getInstance().setItems(items);
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        lib.run(PlayerService.class, player.onBind(null));
        player.loadItem(0, items.get(0));
        Library.idle();
        lib.launch();
        assertEquals(View.GONE, view(R.id.lyt_intro).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.lyt_playback_controls).getVisibility());
        assertEquals("one.mp4", Library.text(view(R.id.lyt_playback_controls), R.id.tv_current_playing));
        // Fifteen seconds of main-looper time advance playback to 15000 of 60000 ms, which gives
        // the text "00:15 / 01:00"; the progress check allows a delta of 3 around 250.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("00:15 / 01:00", Library.text(view(R.id.lyt_playback_controls), R.id.tv_duration));
        assertEquals(250, ((ProgressBar) view(R.id.prg_media)).getProgress(), 3);

        ImageButton playPause = (ImageButton) view(R.id.ibn_play_pause);
        playPause.performClick();
        // The icon changes at once on the click, while the player's pause is checked only after an
        // idle.
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        Library.idle();
        assertFalse(player.isPlaying());
        playPause.performClick();
        Library.idle();
        assertTrue(player.isPlaying());
        // Forward and backward move about 10 s each: 15 s becomes 25 s and then 15 s again, within
        // a 1 s tolerance.
        view(R.id.ibn_forward).performClick();
        Library.idle();
        assertEquals(25000, player.getPosition(), 1000);
        view(R.id.ibn_backward).performClick();
        Library.idle();
        assertEquals(15000, player.getPosition(), 1000);
        view(R.id.ibn_next).performClick();
        // Track changes finish later than the click, so the title is polled.
        Library.await(() -> "two.mp4".equals(Library.text(view(R.id.lyt_playback_controls), R.id.tv_current_playing)));
        view(R.id.ibn_previous).performClick();
        Library.await(() -> "one.mp4".equals(Library.text(view(R.id.lyt_playback_controls), R.id.tv_current_playing)));
        // Paused, the header stops polling; onResume starts it again.
        String time = Library.text(view(R.id.lyt_playback_controls), R.id.tv_duration);
        lib.controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The time text is the one read just before the pause, so an unchanged string after 3 s
        // shows nothing polled meanwhile.
        assertEquals(time, Library.text(view(R.id.lyt_playback_controls), R.id.tv_duration));
        lib.controller.resume();
        view(R.id.lyt_playback_controls).performClick();
        Library.idle();
        assertEquals(PlayerActivity.class.getName(), Library.startedActivity().getComponent().getClassName());

        // Play Single (repeat mode 1): at the end the player stops and the header shows the intro again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(player.getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.lyt_intro).getVisibility());
    }

    /**
     * Exits 1 and 2 finish and count up. Exit 3 shows the prompt instead, resets the counter to 0
     * and stamps the current time, within 60 s. "Later" then finishes.
     */
    @Test
    public void rateUsPromptOnTheThirdExitAfterTwelveHours() {
        AppSettings settings = new AppSettings(app());
        for (int exit = 1; exit <= 2; exit++) {
            lib.launch();
            back();
            assertTrue(lib.activity.isFinishing());
            assertEquals(exit, settings.getRateUseCounter());
        }
        lib.launch();
        back();
        assertFalse(lib.activity.isFinishing());
        assertTrue(Library.texts(lib.dialog()).startsWith("Rate this app|If you enjoy this app"));
        assertEquals(0, settings.getRateUseCounter());
        assertEquals(System.currentTimeMillis(), settings.getLastRateUsTime(), 60000);
        lib.clickDialog(R.id.btn_later);
        assertTrue(lib.activity.isFinishing());

        // Within 12 hours of the prompt exits do not count.
        settings.setRateUseCounter(2);
        // Counter 2 with a prompt less than 12 h old: the exit finishes, and the counter stays at
        // 2 rather than counting up.
        lib.launch();
        back();
        assertTrue(lib.activity.isFinishing());
        assertEquals(2, settings.getRateUseCounter());

        // 13 hours later: Rate opens the store and never asks again.
        settings.setLastRateUsTime(System.currentTimeMillis() - 13 * 3600000L);
        lib.launch();
        back();
        // Drains earlier started activities, so the next read returns the intent from the Rate
        // button.
        Library.startedActivity();
        lib.clickDialog(R.id.btn_rate);
        Intent market = Library.startedActivity();
        assertEquals(Uri.parse("market://details?id=uk.hd.video.player"), market.getData());
        // The flags must match exactly; any extra flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, market.getFlags());
        assertEquals(-1, settings.getRateUseCounter());
        assertTrue(lib.activity.isFinishing());
        // With the counter at -1, the exit finishes with no prompt.
        lib.launch();
        back();
        assertTrue(lib.activity.isFinishing());

        // Never: counter -1.
        settings.setRateUseCounter(2);
        // A last prompt time of 0 is far more than 12 h ago, so the third-exit prompt can show
        // again.
        settings.setLastRateUsTime(0);
        lib.launch();
        back();
        lib.clickDialog(R.id.btn_never);
        assertEquals(-1, settings.getRateUseCounter());
        assertTrue(lib.activity.isFinishing());
    }

    /**
     * The shadow reports an active network by default, so the banner shows; after the network is
     * cleared, a pause and resume hide it.
     */
    @Test
    public void adBannerShowsOnlyWithANetwork() {
        lib.video(Library.folder("Movies"), "a.mp4", 1000, 100);
        lib.scan();
        lib.launch();
        assertEquals(View.VISIBLE, view(R.id.ad_view).getVisibility());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lib.controller.pause().resume();
        Library.idle();
        assertEquals(View.GONE, view(R.id.ad_view).getVisibility());
    }

    /**
     * settle runs 60 frames so the drawer's slide completes before isDrawerOpen is read. Back then
     * closes the drawer and the activity keeps running.
     */
    @Test
    public void backClosesTheDrawerFirst() {
        lib.launch();
        DrawerLayout drawer = lib.drawerLayout();
        drawer.openDrawer(GravityCompat.START);
        lib.settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        back();
        lib.settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(lib.activity.isFinishing());
    }
}
