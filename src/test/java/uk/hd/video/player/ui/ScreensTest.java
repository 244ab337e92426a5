/*
 * Robolectric tests open each screen the way the app reaches it: from the launcher intent, the
 * toolbar overflow menu, the navigation drawer, or with a scanned video for the player. Tests that
 * need media first add a video to the MediaStoreRule store and scan it through a created
 * WorkerService. The open helper checks that a started intent names the expected class before
 * building that activity. The shows helper searches the visible view tree for an exact text. The
 * frames helper advances the main looper 16 ms at a time and draws the window each step, letting
 * delayed work and animations move until a condition holds.
 */
package uk.hd.video.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.MediaLibrary;
import uk.hd.video.player.services.PlayerService;
import uk.hd.video.player.services.WorkerService;
import uk.hd.video.player.ui.activities.AboutActivity;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.PlayerActivity;
import uk.hd.video.player.ui.activities.SettingsActivity;
import uk.hd.video.player.ui.activities.SplashActivity;

/** Each screen opened the way the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A video in the media store, scanned into the library. */
    private void scanOneVideo() {
        // The folder "Movies" and file name "trip.mp4" are what the library and player are later
        // checked to show.
        store.addVideo("/sdcard/Movies/trip.mp4", 60000, 5000000);
        // The scan finishes before tests read the library database, as they do right after this
        // call.
        Robolectric.buildService(WorkerService.class).create().get().scanMedia(true);
    }

    private MainActivity library() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The host creates the service and hands its binder to whoever binds it. */
    private void hostService(Class<? extends Service> type) {
        // Any later bind to this component receives the binder of a real created service, so an
        // activity binding PlayerService gets a working connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                Robolectric.buildService(type).create().get().onBind(new Intent(app, type)));
    }

    private static boolean showsText(View view, String text) {
        // An invisible view hides its whole subtree, so its children are never searched.
        if (view.getVisibility() != View.VISIBLE) return false;
        // Matches the whole text exactly, not a part of it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean shows(Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    /** Lets up to a second pass frame by frame, the window drawn each frame as a display does. */
    private static void frames(Activity activity, BooleanSupplier done) {
        View decor = activity.getWindow().getDecorView();
        // The canvas is the size of the window. Bitmap.createBitmap throws on a zero width or
        // height, so the window must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The condition is checked before each step. At most 60 steps of 16 ms run, 960 ms in all.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Picks an entry of the folder list's overflow menu. */
    private static void menu(MainActivity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Menu entries may appear only after some frames, so this waits for the entry before
        // asserting it is visible.
        frames(main, () -> toolbar.getMenu().findItem(id) != null);
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        // Triggers the entry's action as a tap on it would.
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashOpensTheLibraryAfterHalfASecond() {
        scanOneVideo();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(SplashActivity.class, launch);
        // The splash shows the app's version, and nothing is started before the delay has passed.
        assertTrue(shows(splash, "Version: 2.1.16"));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // After 500 ms the splash has finished and started the library, which shows the app title
        // and the scanned folder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        MainActivity main = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(shows(main, app.getString(R.string.app_title)));
        assertTrue(shows(main, "Movies"));
    }

    @Test
    public void folderMenuOpensSettingsAndTheThreeAboutPages() {
        scanOneVideo();
        MainActivity main = library();
        menu(main, R.id.action_settings);
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(shows(settings, "Audio player"));

        int[] items = {R.id.action_about, R.id.action_policy, R.id.action_legal};
        int[] titles = {R.string.action_about, R.string.action_privacy_policy, R.string.action_legal};
        String[] urls = {"file:///android_asset/about.html", "https://privacy.example/player.html", "file:///android_asset/legal.html"};
        // Each overflow entry opens AboutActivity with its own title and page: two bundled assets
        // and one web address. The up arrow closes each page.
        for (int i = 0; i < items.length; i++) {
            menu(main, items[i]);
            AboutActivity about = open(AboutActivity.class, shadowOf(main).getNextStartedActivity());
            assertEquals(app.getString(titles[i]), about.getSupportActionBar().getTitle().toString());
            assertEquals(urls[i], shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
            shadowOf(about).clickMenuItem(android.R.id.home);
            assertTrue(about.isFinishing());
        }
    }

    @Test
    public void drawerSettingsOpensOnceTheDrawerHasClosed() {
        MainActivity main = library();
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Opens without animation, so the drawer is fully open after one idle.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Picking Settings while the drawer is open starts nothing. The start waits until the
        // drawer has closed.
        assertNull(shadowOf(main).peekNextStartedActivity());
        frames(main, () -> !drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Settings is started for a result under the library's request code.
        assertEquals(MainActivity.REQUEST_CODE_SETTINGS, request.requestCode);
        assertTrue(shows(open(SettingsActivity.class, shadowOf(main).getNextStartedActivity()), "Theme"));

        // The choice was used up: a later close of the drawer opens nothing.
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START);
        // With a condition that never holds, all 60 frames run, giving any pending start time to
        // appear.
        frames(main, () -> false);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void playerOpensOnTheListItemAndShowsItsTitle() {
        scanOneVideo();
        List<MediaItem> items = new MediaDatabase(app).getVideos();
        MediaItem item = items.get(0);
        // ShadowMediaPlayer can prepare only data sources it knows. This registers the item's
        // content URI with a 60000 ms duration and a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, item.getContentUri()), new ShadowMediaPlayer.MediaInfo(60000, 10));
        // The player takes item media_index 0 from this shared library list.
        MediaLibrary.getInstance().setItems(items);
        // Hosted before the player opens, so its bind to PlayerService succeeds.
        hostService(PlayerService.class);
        PlayerActivity player = open(PlayerActivity.class, new Intent(app, PlayerActivity.class).putExtra("media_index", 0));
        // The screen's surface becomes available, as a device's display makes it.
        TextureView surface = player.findViewById(R.id.txv_video);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Waits frame by frame until the title appears, as it may only after playback starts.
        frames(player, () -> shows(player, "trip.mp4"));
        assertTrue(shows(player, "trip.mp4"));
    }
}
