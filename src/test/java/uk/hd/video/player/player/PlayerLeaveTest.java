/*
 * Robolectric tests for how the player screen ends or adapts: the back press, the end of an item
 * under different repeat modes, rotation, and leaving for another app and coming back. Each test
 * gets a PlayerOpenTest.Screen built over the MediaStoreRule library in setUp and opens the player
 * at a list index with fromList. It then drives the activity controller, clicks view ids or
 * advances the clock with idle, and checks the activity, its result intent and the playback
 * service. The same items list is used for every fromList call within a test.
 */
package uk.hd.video.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.TextureView;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.util.ScreenUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerOpenTest.BackFinishes.class)
public class PlayerLeaveTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    private PlayerOpenTest.Screen screen;
    private List<MediaItem> items;

    @Before
    public void setUp() {
        // The Screen is built from the rule's store, and library() returns the items whose indexes
        // the tests pass to fromList.
        screen = new PlayerOpenTest.Screen(store);
        items = screen.library();
    }

    @Test
    public void backStopsPlaybackReturnsThePlayedItemsAndReopensTheFolder() {
        // Opening at index 1 and clicking next twice shows items 1, 2 and 3, which is why the
        // result below lists exactly those indexes in that order.
        screen.fromList(items, 1);
        screen.click(R.id.ibn_next);
        screen.click(R.id.ibn_next);
        screen.activity.onBackPressed();

        // A single back press finishes the activity and also stops the service, so that it is
        // neither playing nor holding a current item.
        assertTrue(screen.activity.isFinishing());
        assertFalse(screen.service.isPlaying());
        assertNull(screen.service.getCurrentItem());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
        assertEquals(Arrays.asList(1, 2, 3), shadowOf(screen.activity).getResultIntent().getIntegerArrayListExtra("played_indexes"));
        // Besides finishing, the back press starts MainActivity, and the extra checked next
        // travels in that intent.
        Intent library = screen.nextActivity();
        assertEquals(MainActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(7, library.getIntExtra("reference_id", -1));

        // The library is still there: the player only goes back to it.
        MainActivity.activeScreen = 3;
        // Once activeScreen has been set, a second back press finishes the player without starting
        // anything, so nextActivity comes back null.
        screen.fromList(items, 0);
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
        assertNull(screen.nextActivity());
    }

    @Test
    public void endOfItemClosesTheScreenOrPlaysOnByRepeatMode() {
        screen.fromList(items, 0);
        // Advancing 61 seconds runs item 0 to its end, and with the default repeat mode the screen
        // closes.
        PlayerOpenTest.Screen.idle(61000);
        assertTrue(screen.activity.isFinishing());

        new PlayerSettings(screen.app).setRepeatMode(3);
        // Under repeat mode 3, the end of item 2 moves on to item 3, d.mp3, instead of closing the
        // screen.
        screen.fromList(items, 2);
        PlayerOpenTest.Screen.idle(31000);
        assertFalse(screen.activity.isFinishing());
        assertEquals("d.mp3", screen.text(R.id.tv_title));
        assertTrue(screen.service.isPlaying());
        // Another 181 seconds lets d.mp3 finish, and since no item follows it the screen closes
        // with played indexes 2 and 3.
        PlayerOpenTest.Screen.idle(181000);
        assertTrue(screen.activity.isFinishing());
        assertEquals(Arrays.asList(2, 3), shadowOf(screen.activity).getResultIntent().getIntegerArrayListExtra("played_indexes"));
    }

    @Test
    public void rotationShowsTheSideButtonsAndRefitsTheVideo() {
        // Every MediaPlayer created from now on reports a 1280x720 video, so the expected texture
        // sizes can be worked out.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        screen.fromList(items, 1);
        assertEquals(View.GONE, screen.view(R.id.ibn_backward).getVisibility());
        assertEquals(View.GONE, screen.view(R.id.ibn_forward).getVisibility());
        // The new qualifier only changes the resources, and configurationChange is what hands the
        // new configuration to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        screen.controller.configurationChange();
        assertEquals(View.VISIBLE, screen.view(R.id.ibn_backward).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.ibn_forward).getVisibility());
        View texture = screen.view(R.id.txv_video);
        // measure(0, 0) passes unspecified specs, so the measured size is the fit the view works
        // out for itself. For example, a 1920 px wide landscape screen gives 1920 * 720 / 1280 =
        // 1080 px of height.
        texture.measure(0, 0);
        int width = (int) ScreenUtils.getScreenWidth(screen.activity, ScreenUtils.DimensionUnit.PIXEL, false);
        assertEquals(width, texture.getMeasuredWidth());
        assertEquals(width * 720 / 1280, texture.getMeasuredHeight());

        RuntimeEnvironment.setQualifiers("+port");
        screen.controller.configurationChange();
        assertEquals(View.GONE, screen.view(R.id.ibn_backward).getVisibility());
        texture.measure(0, 0);
        assertEquals((int) ScreenUtils.getScreenWidth(screen.activity, ScreenUtils.DimensionUnit.PIXEL, false),
                texture.getMeasuredWidth());
        // The portrait width has to be smaller than the landscape width, which shows the video was
        // refitted rather than left at its old size.
        assertTrue(texture.getMeasuredWidth() < width);
    }

    /** The user leaves for another app, whereupon the device takes the texture away, and comes back. */
    private void awayAndBack(boolean textureBack) {
        // Pausing and then stopping the controller is the same order Android follows when the user
        // switches apps. The texture listener is then told its surface is gone, as the device
        // would tell it.
        screen.controller.pause().stop();
        TextureView texture = screen.view(R.id.txv_video);
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture.getSurfaceTexture());
        // Coming back runs restart, start and resume in lifecycle order, and the idle lets any
        // posted playback work run.
        screen.controller.restart().start().resume();
        PlayerOpenTest.Screen.idle(300);
        if (textureBack) {
            // screen.texture() hands the view a fresh surface. Without it, playback has nothing to
            // draw on and stays paused.
            screen.texture();
            PlayerOpenTest.Screen.idle(300);
        }
    }

    @Test
    public void leavingPausesAndComingBackResumesUnlessPausedByTheUser() {
        screen.fromList(items, 1);
        // A pause that comes from the lifecycle alone stops playback, and resume starts it again
        // after the 300 ms idle.
        screen.controller.pause();
        assertFalse(screen.service.isPlaying());
        screen.controller.resume();
        PlayerOpenTest.Screen.idle(300);
        assertTrue(screen.service.isPlaying());
        awayAndBack(false);
        // After coming back without a texture, playback waits. It resumes on the same item, b.mp4,
        // only once the texture returns.
        assertFalse(screen.service.isPlaying());
        screen.texture();
        PlayerOpenTest.Screen.idle(300);
        assertTrue(screen.service.isPlaying());
        assertEquals("b.mp4", screen.playing());

        // Here the pause comes from the user's button, so even with the texture back the item
        // stays paused.
        screen.click(R.id.ibn_play_pause);
        awayAndBack(true);
        assertFalse(screen.service.isPlaying());

        screen.click(R.id.ibn_play_pause);
        // With background mode on, a lifecycle pause leaves playback running. The mode is switched
        // off again so the next steps are unaffected.
        new PlayerSettings(screen.app).setBackgroundMode(true);
        screen.controller.pause();
        assertTrue(screen.service.isPlaying());
        screen.controller.resume();
        new PlayerSettings(screen.app).setBackgroundMode(false);

        // A song needs no texture: it resumes at once.
        screen.controller.pause().stop().destroy();
        // Item 3 is a song, so no texture is needed and restart, start and resume are enough to
        // make it play again.
        screen.fromList(items, 3);
        screen.controller.pause().stop();
        assertFalse(screen.service.isPlaying());
        screen.controller.restart().start().resume();
        assertTrue(screen.service.isPlaying());
    }
}
