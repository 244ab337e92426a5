/*
 * Drives the real PlayerService through Robolectric the way the app's screens, notification
 * actions, audio focus, media session and media keys reach it, and checks what plays, at what
 * position, and what is saved. Each test first scans a fake media store into the app database
 * through Rig.library, then opens PlayerActivity or MainActivity, which start and bind the single
 * service instance that Rig.service created and registered for bindService. Time moves only
 * through the main looper: idle runs queued work, while advance moves the fake clock so that items
 * reach their end and sleep timers fire. Saved playback state is read back from MediaDatabase by
 * each item's identifier.
 */
package uk.hd.video.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.MediaLibrary;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.PlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    /**
     * Field initializers run in declaration order, so the rule already exists when the Rig
     * captures it.
     */
    private final Rig rig = new Rig(store);

    /**
     * The app as a user drives it: videos scanned into the library, a list row opening the
     * player screen, and the real PlayerService that the screens start and bind.
     */
    public static final class Rig {
        /**
         * Broadcast actions are this prefix plus a suffix; send appends previous, next or
         * start_player.
         */
        public static final String ACTION = "uk.adevstudio.hd.video.player4k.action_";
        public final Application app = RuntimeEnvironment.getApplication();
        public final PlayerSettings settings = new PlayerSettings(app);
        public final MediaStoreRule store;
        /**
         * Both stay null until service() first runs; the controller is kept so a test can destroy
         * the service directly.
         */
        public ServiceController<PlayerService> controller;
        public PlayerService service;
        /**
         * The sorted library from the last reload; openPlayer publishes it and saved indexes into
         * it.
         */
        public List<MediaItem> items;

        public Rig(MediaStoreRule store) {
            this.store = store;
        }

        /** Videos v0, v1, … of the given lengths in seconds, scanned by the app's WorkerService. */
        public List<MediaItem> library(int... seconds) throws InterruptedException {
            // Each length becomes video v<i>.mp4 in milliseconds, so 90 seconds gives 90000, with
            // a size of 1000.
            for (int i = 0; i < seconds.length; i++) {
                store.addVideo("/sdcard/Movies/v" + i + ".mp4", seconds[i] * 1000L, 1000);
            }
            // The scan reports through the callback, so the list only records that a report
            // arrived.
            List<Boolean> done = new ArrayList<>();
            Robolectric.buildService(WorkerService.class).create().get().setCallback(done::add);
            // Polls for up to 20 seconds of wall time, draining the main looper on each pass so
            // posted results are delivered; if no report arrives, reload still returns whatever
            // was stored.
            long end = System.currentTimeMillis() + 20000;
            while (done.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                idle();
            }
            return reload();
        }

        /** The library as the lists read it now. */
        public List<MediaItem> reload() {
            items = new MediaDatabase(app).getVideos();
            // Sorting by title makes index i match v<i> for up to ten videos, which openPlayer and
            // saved rely on.
            items.sort(Comparator.comparing(MediaItem::getTitle));
            for (MediaItem item : items) {
                // Each reload registers the items with the fake decoder again, because
                // ShadowMediaPlayer only prepares data sources it has info for.
                decodable(item);
            }
            return items;
        }

        /** The device's decoder knows the item's length. */
        public void decodable(MediaItem item) {
            // The duration is the item's length and the preparation delay is 0, so prepare
            // completes without the fake clock moving.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, item.getContentUri()),
                    new ShadowMediaPlayer.MediaInfo((int) item.getDuration(), 0));
        }

        /** The running service, as the system hands it to bindService. */
        public PlayerService service() {
            // The service is created once per Rig; later calls return the same instance, so every
            // screen binds to it.
            if (service == null) {
                controller = Robolectric.buildService(PlayerService.class).create();
                service = controller.get();
                // Robolectric's bindService then hands out this binder for the PlayerService
                // component, so screens reach the created instance rather than a new one.
                shadowOf(app).setComponentNameAndServiceForBindService(
                        new ComponentName(app, PlayerService.class), service.onBind(null));
                // ActivityManager then reports PlayerService as running.
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, PlayerService.class);
                shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                        .setServices(Collections.singletonList(info));
            }
            return service;
        }

        /** A list row tapped: the player screen opens on the library at index and plays. */
        public ActivityController<PlayerActivity> openPlayer(int index) {
            // The queue goes into the shared MediaLibrary before the screen is built, and
            // media_index in the intent selects the entry.
            MediaLibrary.getInstance().setItems(items);
            // The service must exist and be registered for binding before setup runs the screen's
            // lifecycle.
            service();
            ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                    new Intent(app, PlayerActivity.class).putExtra("media_index", index)).setup();
            // The TextureView's surface arrives, as on a device once the window is drawn.
            player.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
            // Idle delivers the posted bind and start work, so playback has begun when the
            // controller is returned.
            idle();
            return player;
        }

        /**
         * Opens the library screen against the same service, so its navigation header can show
         * playback controls.
         */
        public ActivityController<MainActivity> openMain() {
            service();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            return main;
        }

        /** Positions move on by the few ms the fake clock spends between steps. */
        public static void near(long expected, double actual) {
            // The tolerance is 1000 ms: near(10000, 10012) passes, while near(10000, 11500) fails.
            assertEquals(expected, actual, 1000);
        }

        /** Back, or the screen finishing itself: on a device the system then destroys it. */
        public void close(ActivityController<?> screen) {
            // Calling finish first means the screen sees isFinishing() as true while it is paused,
            // stopped and destroyed.
            screen.get().finish();
            screen.pause().stop().destroy();
            idle();
        }

        public void idle() {
            // Runs every task that is due now on the main looper, without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }

        public void advance(long ms) {
            // Moves the main looper's fake clock forward and runs tasks as they fall due;
            // advance(10000) carries a 10-second item to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }

        public void send(String action) {
            // Delivery happens on the main looper, so idle is needed before the effect can be
            // seen.
            app.sendBroadcast(new Intent(ACTION + action));
            idle();
        }

        public String playing() {
            // Requires service() to have run; returns null whenever nothing is playing, even with
            // an item loaded.
            return service.isPlaying() ? service.getCurrentItem().getTitle() : null;
        }

        /** The player screen as last asked for (by any context). */
        public Intent playerStarted() {
            Intent found = null;
            // Drains the whole started-activity queue, so a later call sees only starts made after
            // this one; the last PlayerActivity intent wins.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(PlayerActivity.class.getName())) {
                    found = next;
                }
            }
            return found;
        }

        public NotificationManager notifications() {
            return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        }

        public Track saved(int index) {
            // State is keyed by the identifier of the item from the last reload; the tests guard
            // with assertNotNull where nothing may have been saved.
            return new MediaDatabase(app).getPlaybackState(items.get(index).getIdentifier());
        }

        /** The session callback, reached as the system reaches it for a headset or car. */
        public MediaSession.Callback session() {
            // Reads through private fields (the service's mediaSession, the framework session's
            // callback holder, and the callback it wraps) so that tests call the same methods the
            // system would.
            MediaSessionCompat compat = ReflectionHelpers.getField(service, "mediaSession");
            Object handler = ReflectionHelpers.getField(compat.getMediaSession(), "mCallback");
            return ReflectionHelpers.getField(handler, "mCallback");
        }
    }

    /**
     * The listener from the service's latest focus request; tests call it to act as the system
     * changing focus.
     */
    private AudioManager.OnAudioFocusChangeListener focus() {
        AudioManager audio = (AudioManager) rig.app.getSystemService(Application.AUDIO_SERVICE);
        return shadowOf(audio).getLastAudioFocusRequest().listener;
    }

    @Test
    public void tappedItemPlaysWithAudioFocus() throws Exception {
        rig.library(60, 90);
        rig.openPlayer(1);

        assertEquals("v1.mp4", rig.playing());
        // v1 lasts 90 seconds, so 90000 shows the tapped item was prepared rather than the first.
        assertEquals(90000, rig.service.getDuration());
        assertNotNull(focus());
    }

    @Test
    public void undecodableItemPlaysNothing() throws Exception {
        rig.library(60);
        // Setting this item as a data source now throws IOException, so the service ends up with
        // no player and reports zero position and duration.
        ShadowMediaPlayer.addException(DataSource.toDataSource(rig.app, rig.items.get(0).getContentUri()),
                new IOException("bad file"));
        rig.openPlayer(0);

        assertNull(rig.service.getMediaPlayer());
        assertFalse(rig.service.isPlaying());
        assertEquals(0, rig.service.getPosition());
        assertEquals(0, rig.service.getDuration());
    }

    @Test
    public void focusLossPausesAndDuckingIsIgnored() throws Exception {
        rig.library(60);
        rig.openPlayer(0);

        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals("v0.mp4", rig.playing());
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertNull(rig.playing());
        // A focus pause is not marked as a user pause, which is what lets the later gain resume.
        assertFalse(rig.service.isPausedByUser());
        // The focus request stays, so focus coming back resumes; after a lasting loss it does not.
        assertNull(shadowOf((AudioManager) rig.app.getSystemService(Application.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("v0.mp4", rig.playing());
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(rig.playing());
        // Nor after the screen paused it again while focus was away.
        rig.service.play();
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        rig.service.pause(false);
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(rig.playing());
    }

    @Test
    public void headerControlsDriveBackgroundPlayback() throws Exception {
        rig.library(60, 90, 120);
        rig.settings.setRepeatMode(3);
        // Background mode keeps the service playing after the player screen closes, so the main
        // screen's header shows controls for it.
        rig.settings.setBackgroundMode(true);
        rig.close(rig.openPlayer(0));
        // Mute is set only to check that reopening the player from the header clears it.
        rig.settings.setMuteVolume(true);
        View header = ((NavigationView) rig.openMain().get().findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.lyt_playback_controls).getVisibility());

        header.findViewById(R.id.ibn_next).performClick();
        rig.idle();
        assertEquals("v1.mp4", rig.playing());
        header.findViewById(R.id.ibn_forward).performClick();
        rig.idle();
        // Forward moves about 10 seconds from the start; two backward presses from 10000 then land
        // near 0, so the position does not go below zero.
        Rig.near(10000, rig.service.getPosition());
        header.findViewById(R.id.ibn_backward).performClick();
        header.findViewById(R.id.ibn_backward).performClick();
        rig.idle();
        Rig.near(0, rig.service.getPosition());
        header.findViewById(R.id.ibn_previous).performClick();
        rig.idle();
        assertEquals("v0.mp4", rig.playing());
        header.findViewById(R.id.ibn_play_pause).performClick();
        rig.idle();
        assertTrue(rig.service.isPausedByUser());
        assertNull(rig.playing());

        // Tapping the controls area asks for the player at the current item, index 0, inside
        // intent_bundle.
        header.findViewById(R.id.lyt_playback_controls).performClick();
        rig.idle();
        Intent opened = rig.playerStarted();
        assertEquals(0, opened.getBundleExtra("intent_bundle").getInt("media_index"));
        assertFalse(rig.settings.isMuteVolume());
    }

    /**
     * A media key pressed: the system's broadcast reaches the app's receiver, which starts the
     * service with it, whose session controller hands it to the system, and the system to the
     * session: a step that Robolectric's controller does not take, so the test takes it.
     */
    private void key(int code) {
        // Cleared so that getNextStartedService returns the start caused by this key.
        shadowOf(rig.app).clearStartedServices();
        rig.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        rig.idle();
        Intent started = shadowOf(rig.app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        MediaSessionCompat compat = ReflectionHelpers.getField(rig.service, "mediaSession");
        // Passes the started intent to the session's binder stub as a controller media button,
        // with uid and pid 0, the hop the framework would make.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(compat.getMediaSession(), "mCbStub"),
                "onMediaButtonFromController", ClassParameter.from(String.class, rig.app.getPackageName()),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, started));
        // Half a second of fake time lets the work posted by the session run before the state is
        // checked.
        rig.advance(500);
    }

    @Test
    public void sessionCallbacksControlPlayback() throws Exception {
        rig.library(60, 90, 120);
        rig.settings.setRepeatMode(3);
        rig.openPlayer(0);
        MediaSession.Callback session = rig.session();

        session.onSkipToNext();
        rig.idle();
        assertEquals("v1.mp4", rig.playing());
        session.onSeekTo(30000);
        rig.idle();
        Rig.near(30000, rig.service.getPosition());
        session.onPause();
        assertNull(rig.playing());
        session.onPlay();
        assertEquals("v1.mp4", rig.playing());
        // Stop rewinds to 0 as well as halting; onPlay then restarts v1 before previous returns to
        // v0.
        session.onStop();
        rig.idle();
        assertNull(rig.playing());
        assertEquals(0, rig.service.getPosition());
        session.onPlay();
        session.onSkipToPrevious();
        rig.idle();
        assertEquals("v0.mp4", rig.playing());
        // A headset's or Bluetooth device's keys: play/pause toggles by the state, skips follow the repeat mode.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertNull(rig.playing());
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("v0.mp4", rig.playing());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("v1.mp4", rig.playing());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("v0.mp4", rig.playing());
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertNull(rig.playing());
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals("v0.mp4", rig.playing());
        // Under mode 0, three skips must land on three distinct titles.
        rig.settings.setRepeatMode(0);
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            session.onSkipToNext();
            rig.idle();
            picked.add(rig.playing());
        }
        assertEquals(3, picked.size());
    }

    @Test
    public void playAllMovesOnAtTheEndOfEachItemThenStops() throws Exception {
        rig.library(10, 20);
        rig.settings.setRepeatMode(3);
        rig.openPlayer(0);

        // v0 lasts 10 s, so 10 s of fake time completes it; its final position of 10000 is saved
        // before v1 starts.
        rig.advance(10000);
        assertEquals("v1.mp4", rig.playing());
        assertEquals(10000, rig.saved(0).getPosition());
        // After v1's 20 s nothing follows, and the index stays on the last item.
        rig.advance(20000);
        assertNull(rig.playing());
        assertEquals(1, rig.service.getPlaylistIndex());
    }

    @Test
    public void playAllInTheBackgroundEndsAfterTheLastItemWithTheLibraryOpen() throws Exception {
        rig.library(10, 20);
        rig.settings.setRepeatMode(3);
        rig.settings.setBackgroundMode(true);
        rig.close(rig.openPlayer(0));
        View header = ((NavigationView) rig.openMain().get().findViewById(R.id.nav_view)).getHeaderView(0);

        rig.advance(10000);
        assertEquals("v1.mp4", rig.playing());
        rig.advance(20000);
        assertNull(rig.service.getCurrentItem());
        // The header falls back to its intro layout once the service has no current item.
        assertEquals(View.VISIBLE, header.findViewById(R.id.lyt_intro).getVisibility());
    }

    @Test
    public void repeatModesAtTheEndOfAnItem() throws Exception {
        rig.library(10, 20, 30);
        rig.settings.setRepeatMode(2);
        ActivityController<PlayerActivity> player = rig.openPlayer(1);
        // v1 lasts 20 s; at its end it restarts near 0, while the saved position records the full
        // 20000.
        rig.advance(20000);
        assertEquals("v1.mp4", rig.playing());
        assertEquals(20000, rig.saved(1).getPosition());
        assertTrue(rig.service.getPosition() < 1000);

        rig.settings.setRepeatMode(4);
        // This skips to v2, which is 30 s long; at its end the queue wraps to v0.
        rig.service.navigate(PlayerService.NavigationMode.Next, false);
        rig.idle();
        rig.advance(30000);
        assertEquals("v0.mp4", rig.playing());

        // Shuffle: every item once before any repeats.
        rig.settings.setRepeatMode(0);
        Set<Integer> order = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Each advance covers exactly the remainder of the current item, so every pass ends
            // one item and records the index that starts next.
            rig.advance(rig.service.getDuration() - rig.service.getPosition());
            order.add(rig.service.getPlaylistIndex());
        }
        assertEquals(3, order.size());

        rig.settings.setRepeatMode(1);
        // Under mode 1, ending the item clears it and finishes the player screen.
        rig.advance(rig.service.getDuration());
        assertNull(rig.service.getCurrentItem());
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void previousAndNextFollowTheQueueRules() throws Exception {
        rig.library(60, 90, 120);
        rig.settings.setRepeatMode(3);
        rig.openPlayer(1);
        // After 6 seconds, previous rewinds the current item instead of going back; near 0, a
        // second press moves to v0, and on the first item it stays put.
        rig.advance(6000);
        rig.send("previous");
        assertEquals("v1.mp4", rig.playing());
        assertTrue(rig.service.getPosition() < 1000);
        rig.send("previous");
        assertEquals("v0.mp4", rig.playing());
        rig.send("previous");
        assertEquals("v0.mp4", rig.playing());

        // Two nexts from v0 reach v2, the last item.
        rig.service.navigate(PlayerService.NavigationMode.Next, false);
        rig.service.navigate(PlayerService.NavigationMode.Next, false);
        rig.idle();
        Object last = rig.service.getMediaPlayer();
        // Under mode 3, next on the last item changes nothing, not even the MediaPlayer instance.
        rig.send("next");
        assertEquals("v2.mp4", rig.playing());
        assertTrue(last == rig.service.getMediaPlayer());
        rig.settings.setRepeatMode(4);
        // Mode 4 wraps from the last item to v0.
        rig.send("next");
        assertEquals("v0.mp4", rig.playing());
        // The player of the item left behind is released, as is the last one on stop.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) last).getState());
        last = rig.service.getMediaPlayer();
        rig.service.stopPlayback();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) last).getState());
    }

    @Test
    public void singleFileSessionOnlyRestartsOrSaves() throws Exception {
        rig.library(60, 90);
        rig.service();
        // A VIEW intent with a content URI opens a single file rather than a library index.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, rig.items.get(1).getContentUri())).setup();
        player.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        rig.idle();
        assertEquals("v1.mp4", rig.playing());

        // Previous after 6 s rewinds; next after 3 more seconds keeps v1 and saves about 3000.
        rig.advance(6000);
        rig.send("previous");
        assertTrue(rig.service.getPosition() < 1000);
        rig.advance(3000);
        rig.send("next");
        assertEquals("v1.mp4", rig.playing());
        Rig.near(3000, rig.saved(1).getPosition());

        rig.settings.setBackgroundMode(true);
        // With the screen paused in background mode, start_player asks for the player again with
        // the same URI and launched_from_service set.
        player.pause();
        rig.send("start_player");
        Intent reopen = rig.playerStarted();
        assertEquals(rig.items.get(1).getContentUri(), reopen.getData());
        assertTrue(reopen.getBundleExtra("intent_bundle").getBoolean("launched_from_service"));
        // In this single-file session, next then clears the current item.
        rig.send("next");
        assertNull(rig.service.getCurrentItem());
    }

    @Test
    public void historyIsSavedPerPathAndFeedsResume() throws Exception {
        rig.library(60, 90);
        rig.settings.setRepeatMode(3);
        AudioManager audio = (AudioManager) rig.app.getSystemService(Application.AUDIO_SERVICE);
        // Volume 6 gives a known value for the saved record to be checked against.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        ActivityController<PlayerActivity> player = rig.openPlayer(0);
        rig.advance(20000);
        rig.send("next");

        Track first = rig.saved(0);
        Rig.near(20000, first.getPosition());
        assertEquals(6, first.getVolume(), 0);
        assertTrue(first.getBrightness() >= 0);
        // Finishing the screen saves v1's state too.
        player.get().finish();
        assertNotNull(rig.saved(1));

        // A fresh read shows the track attached to the listed item, as the lists see it.
        MediaItem listed = new MediaDatabase(rig.app).getVideos().stream()
                .filter(m -> m.getTitle().equals("v0.mp4")).findFirst().get();
        Rig.near(20000, listed.getTrack().getPosition());
        rig.reload();
        // Reopening v0 resumes from the saved 20000, so after 200 ms the position is at least
        // that.
        rig.openPlayer(0);
        rig.advance(200);
        assertTrue(rig.service.getPosition() >= 20000);

        // Without remembered media settings, and with no screen attached, only the position.
        remember(false);
        rig.service.reportPlaybackInfo(false);
        assertEquals(-1, rig.saved(0).getVolume(), 0);
        assertEquals(-1, rig.saved(0).getBrightness(), 0);
        remember(true);
        // With no screen callback there is no brightness to read, so it stays at -1 while volume
        // is still saved.
        rig.service.setPlayerCallback(null);
        rig.service.reportPlaybackInfo(false);
        assertEquals(6, rig.saved(0).getVolume(), 0);
        assertEquals(-1, rig.saved(0).getBrightness(), 0);
    }

    /** The "Remember media settings" switch of the settings screen. */
    private void remember(boolean on) {
        // commit writes synchronously, so the next report already sees the value.
        PreferenceManager.getDefaultSharedPreferences(rig.app).edit()
                .putBoolean(rig.app.getString(R.string.pref_remember_media_settings_key), on).commit();
    }

    @Test
    public void backFromThePlayerStopsAndTearsDown() throws Exception {
        rig.library(60);
        ActivityController<PlayerActivity> player = rig.openPlayer(0);
        rig.advance(5000);
        rig.close(player);

        // Without background mode, closing the only screen ends playback entirely: position saved,
        // player and item released, notifications cleared, service stopped and focus abandoned.
        Rig.near(5000, rig.saved(0).getPosition());
        assertNull(rig.service.getMediaPlayer());
        assertNull(rig.service.getCurrentItem());
        assertEquals(0, shadowOf(rig.notifications()).size());
        assertTrue(shadowOf(rig.service).isStoppedBySelf());
        assertNotNull(shadowOf((AudioManager) rig.app.getSystemService(Application.AUDIO_SERVICE))
                .getLastAbandonedAudioFocusListener());

        rig.settings.setMuteVolume(true);
        rig.settings.setBackgroundMode(true);
        // Destroying the service itself resets mute and background mode, clears the shared library
        // and unregisters its PlaybackReceiver.
        rig.controller.destroy();
        assertFalse(rig.settings.isMuteVolume());
        assertFalse(rig.settings.isBackgroundMode());
        assertNull(MediaLibrary.getInstance().getItems());
        assertTrue(shadowOf(rig.app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof PlayerService.PlaybackReceiver));
    }

    @Test
    public void sleepTimerEndStopsPlaybackAndClosesTheScreen() throws Exception {
        rig.library(600);
        ActivityController<PlayerActivity> player = rig.openPlayer(0);
        // The timer runs 60 s from now, so 61 s of fake time passes its end by one second.
        startSleepTimer(60000);
        rig.advance(61000);

        assertNull(rig.playing());
        assertTrue(player.get().isFinishing());
        assertEquals(0, rig.settings.getSleepTimerDuration());
        assertEquals(0, shadowOf(rig.notifications()).size());
        assertEquals("Sleep timer is finished stopping playback.", ShadowToast.getTextOfLatestToast());
    }

    private void startSleepTimer(long duration) {
        // The timer is kept in settings as a start and a duration, and both are set before
        // startSleepTimer is called.
        rig.settings.setSleepTimerStart(System.currentTimeMillis());
        rig.settings.setSleepTimerDuration(duration);
        rig.service.startSleepTimer();
    }

    @Test
    public void sleepTimerRestartsReplacesAndStopsTheServiceWithoutScreens() throws Exception {
        rig.library(600);
        rig.settings.setBackgroundMode(true);
        rig.close(rig.openPlayer(0));
        // Started 10000 ms ago with 5000 ms to run, this timer's end has already passed, and
        // playback continues.
        rig.settings.setSleepTimerStart(System.currentTimeMillis() - 10000);
        rig.settings.setSleepTimerDuration(5000);
        rig.service.startSleepTimer();
        rig.advance(10000);
        assertEquals("v0.mp4", rig.playing());

        startSleepTimer(60000);
        rig.advance(30000);
        // The second start at 30 s replaces the first: 40 s later, 70 s after the first start, v0
        // still plays, and 21 s after that, past the second timer's 60 s, the service stops
        // itself.
        startSleepTimer(60000);
        rig.advance(40000);
        assertEquals("v0.mp4", rig.playing());
        rig.advance(21000);
        assertNull(rig.service.getCurrentItem());
        assertTrue(shadowOf(rig.service).isStoppedBySelf());
    }
}
