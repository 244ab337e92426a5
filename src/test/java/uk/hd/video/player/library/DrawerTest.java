/*
 * Checks the navigation drawer through the Library helper, which adds files to a MediaStoreRule
 * store, scans them and launches the library screen. open() sets the player mode, then adds one
 * video and one audio in Movies, so the visible menu entries and the lists they open can be
 * compared between video-only and audio modes. pick() opens the drawer, taps an entry and waits
 * for the drawer to settle; this matters because settings only start once the drawer has closed.
 * The remaining tests cover an empty library, the settings round trip with its restart, and the
 * share and rate intents.
 */
package uk.hd.video.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.hd.video.player.library.Library.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.media.browser.ContentFragment;
import uk.hd.video.player.media.browser.InfoFragment;
import uk.hd.video.player.media.browser.MediaListFragment;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    private final Library lib = new Library(store);

    private void open(boolean audioPlayer) {
        // The mode is set before launch, because the drawer's visible entries depend on it, as the
        // video-mode test shows.
        Library.audioPlayer(audioPlayer);
        File movies = Library.folder("Movies");
        lib.video(movies, "clip.mp4", 1000, 200);
        lib.audio(movies, "song.mp3", 500, 100);
        lib.scan();
        lib.launch();
    }

    /** Opens the drawer, taps an item and lets the drawer slide shut. */
    private void pick(int id) {
        // The drawer is opened and settled first, so the tap lands on a fully open drawer.
        lib.drawerLayout().openDrawer(GravityCompat.START);
        lib.settle();
        lib.drawer(id);
        lib.settle();
        assertFalse(lib.drawerLayout().isDrawerOpen(GravityCompat.START));
    }

    private String section() {
        // The wait ends once the current fragment is not a media list, or its list has an adapter.
        Library.await(() -> !(lib.current() instanceof MediaListFragment) || lib.list().getAdapter() != null);
        // The section is summarised as tag:title:row titles, for example "media_items_fragment:All
        // Videos:clip.mp4".
        return lib.current().getTag() + ":" + lib.title() + ":" + String.join(",", lib.column(R.id.tv_title));
    }

    @Test
    public void videoPlayerModeOffersAllVideosAndDirectories() {
        open(false);
        Menu menu = ((NavigationView) lib.activity.findViewById(R.id.nav_view)).getMenu();
        // In video mode the audio-only and all-media entries are hidden.
        assertFalse(menu.findItem(R.id.nav_audios).isVisible());
        assertFalse(menu.findItem(R.id.nav_media).isVisible());
        pick(R.id.nav_videos);
        assertEquals("media_items_fragment:All Videos:clip.mp4", section());
        // Back from a device-wide list gives a fresh folder list as the only entry.
        lib.activity.onBackPressed();
        // Back from the list leaves a folder list and exactly one back-stack entry.
        assertTrue(lib.current() instanceof ContentFragment);
        assertEquals(1, lib.activity.getSupportFragmentManager().getBackStackEntryCount());
        // Going from a list to Directories also collapses the stack to one entry rather than
        // adding to it.
        pick(R.id.nav_videos);
        pick(R.id.nav_directories);
        assertTrue(lib.current() instanceof ContentFragment);
        assertEquals(1, lib.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void audioPlayerModeOffersAllAudiosAndAllMedia() {
        open(true);
        pick(R.id.nav_audios);
        assertEquals("media_items_fragment:All Audios:song.mp3", section());
        pick(R.id.nav_media);
        // All Media lists both files, the video and the audio, in one list.
        assertEquals("media_items_fragment:All Media:clip.mp4,song.mp3", section());
    }

    @Test
    public void emptyLibraryShowsNoMediaFound() {
        // Nothing is added or scanned, so the library starts empty.
        lib.launch();
        pick(R.id.nav_videos);
        assertTrue(lib.current() instanceof InfoFragment);
        // Library.texts joins the view's texts with "|"; only the start of that string is
        // compared.
        assertTrue(Library.texts(lib.current().getView()).startsWith("No media found|No videos or audio files"));
        assertNotNull(lib.current().getView().findViewById(R.id.iv_info).getAnimation());
    }

    @Test
    public void settingsOpenOnceTheDrawerHasClosedAndAChangeRestartsTheLibrary() {
        open(true);
        lib.drawerLayout().openDrawer(GravityCompat.START);
        lib.settle();
        lib.drawer(R.id.nav_settings);
        // While the drawer is still sliding shut, no activity has been started yet.
        assertNull(shadowOf(lib.activity).peekNextStartedActivityForResult());
        lib.settle();
        // After settle() the settings screen has been started for a result.
        ShadowActivity.IntentForResult settings = shadowOf(lib.activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(261, settings.requestCode);
        // Closing the drawer again opens nothing.
        pick(R.id.nav_directories);
        assertNull(shadowOf(lib.activity).peekNextStartedActivityForResult());
        // Settings returns without a change: nothing happens; with one: the library restarts.
        shadowOf(lib.activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        // A result without refresh_required leaves the activity running.
        assertFalse(lib.activity.isFinishing());
        // Drains any intent already started, so the next call returns only the restart.
        Library.startedActivity();
        shadowOf(lib.activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("refresh_required", true));
        // With refresh_required set to true, the activity finishes and a new MainActivity is
        // started.
        assertTrue(lib.activity.isFinishing());
        assertEquals(MainActivity.class.getName(), Library.startedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAndRateTheApp() {
        open(true);
        // Drained first, so the next intent read is the share chooser.
        Library.startedActivity();
        pick(R.id.nav_share);
        Intent chooser = Library.startedActivity();
        assertEquals("Share Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real plain-text share intent, which carries the store link and the
        // app's name as subject.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=uk.hd.video.player", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app().getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        pick(R.id.nav_rate);
        // With activity checks off, every intent is accepted, so the market: link is started as it
        // stands.
        assertEquals(Uri.parse("market://details?id=uk.hd.video.player"), Library.startedActivity().getData());
        // No store app: the web page opens instead.
        shadowOf(app()).checkActivities(true);
        // Once checks are on, only this http VIEW intent has a handler, the browser entry
        // registered below, so the rate link that opens is the web page.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=uk.hd.video.player");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        pick(R.id.nav_rate);
        assertEquals(web, Library.startedActivity().getData());
    }
}
