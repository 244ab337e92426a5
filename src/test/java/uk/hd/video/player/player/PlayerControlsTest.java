/*
 * Robolectric tests for the player's on-screen controls. PlayerOpenTest.Screen builds a media list
 * and opens the player on one item. The test then feeds synthetic MotionEvents straight into the
 * PlayerControlsView (taps, one-finger swipes, two-finger pinches) and clicks buttons. It checks
 * the playback service's position and state, which controls are visible, the overlay text, volume,
 * brightness and video scale. Every touch sequence must begin with ACTION_DOWN, because that sets
 * the shared downTime the later events of the gesture reuse. Each event is followed by a 20 ms
 * idle so that posted and delayed work runs between events.
 */
package uk.hd.video.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.controls.PlayerControlsView;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.util.BrightnessUtils;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.VolumeUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerOpenTest.BackFinishes.class)
public class PlayerControlsTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    private PlayerOpenTest.Screen screen;
    private List<MediaItem> items;
    /**
     * Screen size in pixels, set by open(); every gesture is placed relative to it, so open() must
     * come before any touch.
     */
    private float width;
    private float height;
    private long downTime;

    @Before
    public void setUp() {
        screen = new PlayerOpenTest.Screen(store);
        // The list is built once per test. Tests open index 1 (b.mp4, a 120 s video), and index 3
        // as an item on which hiding and zoom do not apply.
        items = screen.library();
    }

    /** Opens b.mp4 (120 s) or another item of the list. */
    private void open(int index) {
        screen.fromList(items, index);
        width = ScreenUtils.getScreenWidth(screen.activity, ScreenUtils.DimensionUnit.PIXEL, false);
        height = ScreenUtils.getScreenHeight(screen.activity, ScreenUtils.DimensionUnit.PIXEL, false);
    }

    private PlayerControlsView controls() {
        // Reads the activity's private field so that touches go straight to the controls view,
        // bypassing normal dispatch.
        return ReflectionHelpers.getField(screen.activity, "playerControls");
    }

    private void touch(int action, float x, float y) {
        // Only a DOWN starts a new gesture time; MOVE and UP reuse it so the view treats them as
        // one gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        controls().onTouchEvent(event);
        // Returns the event to the MotionEvent pool once the view has handled it.
        event.recycle();
        PlayerOpenTest.Screen.idle(20);
    }

    /** A finger moved in ten steps; it stays down unless lift. */
    private void swipe(float x0, float y0, float x1, float y1, boolean lift) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Each step adds a tenth of the distance; a 0.1w to 0.9w swipe moves 0.08w per step.
            // With lift false, the finger stays down so that mid-gesture state can be checked.
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        if (lift) {
            touch(MotionEvent.ACTION_UP, x1, y1);
        }
    }

    private void tap() {
        // DOWN and UP at the centre, separated only by the 20 ms idle of each touch.
        touch(MotionEvent.ACTION_DOWN, width / 2, height / 2);
        touch(MotionEvent.ACTION_UP, width / 2, height / 2);
    }

    /** Two fingers spread diagonally around the centre, from one distance to another on each axis. */
    private void pinch(float from, float to) {
        // The first finger goes down where pointer 0 of two() will be. The second then joins as
        // pointer index 1, encoded into the action's high bits by the shift.
        touch(MotionEvent.ACTION_DOWN, width / 2 - from / 2, height / 2 - from / 2);
        two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
        for (int i = 1; i <= 10; i++) {
            // Ten steps move the pair from the starting span to the ending span.
            two(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
        }
        two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
        touch(MotionEvent.ACTION_UP, width / 2 - to / 2, height / 2 - to / 2);
    }

    private void two(int action, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointers sit ±span/2 from the centre on each axis, so they are span apart in x and
            // in y; for 140 that is 70 px either side.
            coords[i].x = width / 2 + (i == 0 ? -span : span) / 2;
            coords[i].y = height / 2 + (i == 0 ? -span : span) / 2;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are metaState, buttonState, x and y precision, deviceId,
        // edgeFlags, source and flags; only the two pointers matter here.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        controls().onTouchEvent(event);
        event.recycle();
        PlayerOpenTest.Screen.idle(20);
    }

    private int visibility(int id) {
        return screen.view(id).getVisibility();
    }

    private void seekTo(int position) {
        // Seeks on the service directly, then idles once to let posted updates run.
        screen.service.seek(position);
        PlayerOpenTest.Screen.idle(0);
    }

    @Test
    public void tapsShowAndHideTheControlsAndVideoHidesThemAfterSixSeconds() {
        open(1);
        assertEquals(View.VISIBLE, visibility(R.id.lyt_top));
        assertEquals("b.mp4", screen.text(R.id.tv_title));
        assertEquals("02:00", screen.text(R.id.tv_end_time));
        // 6500 ms passes the six-second auto-hide for video.
        PlayerOpenTest.Screen.idle(6500);
        assertEquals(View.GONE, visibility(R.id.lyt_top));
        assertEquals(View.GONE, visibility(R.id.lyt_bottom));

        tap();
        PlayerOpenTest.Screen.idle(800);
        assertEquals(View.VISIBLE, visibility(R.id.lyt_bottom));
        assertEquals(View.VISIBLE, visibility(R.id.lyt_top));
        // About 6.5 s of waiting, two 20 ms touches and 0.8 s more make about 7.3 s, shown as
        // 00:07.
        assertEquals("00:07", screen.text(R.id.tv_current_time));
        tap();
        PlayerOpenTest.Screen.idle(800);
        assertEquals(View.GONE, visibility(R.id.lyt_top));

        // An audio item keeps its controls.
        screen.click(R.id.ibn_play_pause);
        // Tears the activity down before opening another item in the same test.
        screen.controller.pause().stop().destroy();
        open(3);
        PlayerOpenTest.Screen.idle(7000);
        // After 7000 ms the top bar is still shown, so an audio item does not auto-hide its
        // controls.
        assertEquals(View.VISIBLE, visibility(R.id.lyt_top));
    }

    @Test
    public void playPauseByButtonAndDoubleTap() {
        open(1);
        screen.click(R.id.ibn_play_pause);
        assertFalse(screen.service.isPlaying());
        // Pausing with the button marks the pause as the user's.
        assertTrue(screen.service.isPausedByUser());
        screen.click(R.id.ibn_play_pause);
        assertTrue(screen.service.isPlaying());

        tap();
        // Two taps 20 ms apart count as a double tap and toggle playback like the button.
        tap();
        assertFalse(screen.service.isPlaying());
        tap();
        tap();
        assertTrue(screen.service.isPlaying());
    }

    @Test
    public void previousAndNextMoveThroughTheListOrShuffle() {
        open(1);
        screen.click(R.id.ibn_next);
        assertEquals("c.mp4", screen.text(R.id.tv_title));
        assertEquals("c.mp4", screen.playing());
        screen.click(R.id.ibn_previous);
        assertEquals("b.mp4", screen.text(R.id.tv_title));

        // Alternating next and previous on a plain order would only return to the same two titles.
        // Four distinct titles therefore show that each press picks a new item, which needs at
        // least four items in the list.
        new PlayerSettings(screen.app).setRepeatMode(0);
        Set<String> played = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            screen.click(i % 2 == 0 ? R.id.ibn_next : R.id.ibn_previous);
            played.add(screen.text(R.id.tv_title));
        }
        assertEquals(4, played.size());
    }

    @Test
    public void skipsTenSecondsWithTheOverlayAndStopsAtBothEnds() {
        open(1);
        seekTo(50000);
        screen.click(R.id.ibn_forward);
        // Forward adds 10000 ms (50000 to 60000) and shows +10s at full alpha.
        assertEquals(60000, screen.service.getPosition(), 500);
        assertEquals("+10s", screen.text(R.id.tv_info));
        assertEquals(1f, screen.view(R.id.tv_info).getAlpha(), 0);
        screen.click(R.id.ibn_backward);
        assertEquals(50000, screen.service.getPosition(), 500);
        assertEquals("-10s", screen.text(R.id.tv_info));
        // After 1000 ms the overlay has faded to alpha 0.
        PlayerOpenTest.Screen.idle(1000);
        assertEquals(0f, screen.view(R.id.tv_info).getAlpha(), 0);

        seekTo(6000);
        // From 6000, backward stops at 0 and shows no overlay.
        screen.click(R.id.ibn_backward);
        assertEquals(0, screen.service.getPosition(), 300);
        assertEquals(0f, screen.view(R.id.tv_info).getAlpha(), 0);
        // Near the end it skips to the end: the item is over (Play Single closes the player).
        seekTo(115000);
        // 115000 + 10000 is past the 120000 end, so the item ends instead.
        screen.click(R.id.ibn_forward);
        assertEquals(0f, screen.view(R.id.tv_info).getAlpha(), 0);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void dragTheSeekBarToScrub() {
        open(1);
        View bar = screen.view(R.id.seek_bar);
        assertTrue(bar.getWidth() > 0);
        seekTo(30000);
        // The events have zero times and go to the seek bar itself rather than to the controls
        // view.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, 5, 0);
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 5, 0);
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5, 0);
        bar.dispatchTouchEvent(down);
        bar.dispatchTouchEvent(move);
        PlayerOpenTest.Screen.idle(0);
        assertFalse(screen.service.isPlaying());
        assertTrue(screen.text(R.id.tv_info), screen.text(R.id.tv_info).startsWith("+"));
        assertTrue(screen.text(R.id.tv_info).endsWith(" / 02:00"));
        // Dragging to half the bar's width maps to half of 120 s, so about 60000. Playback pauses
        // during the drag, and the overlay shows the offset against 02:00.
        assertEquals(60000, screen.service.getPosition(), 3000);
        bar.dispatchTouchEvent(up);
        PlayerOpenTest.Screen.idle(0);
        // Releasing the bar resumes playback.
        assertTrue(screen.service.isPlaying());
    }

    @Test
    public void horizontalSwipeSeeksAndClampsAtTheStart() {
        open(1);
        seekTo(20000);
        // Left to right across 80% of the width from 20000 lands between 60000 and 110000. The
        // finger stays down, so playback is still paused.
        swipe(width * 0.1f, height / 2, width * 0.9f, height / 2, false);
        assertFalse(screen.service.isPlaying());
        int position = screen.service.getPosition();
        assertTrue(String.valueOf(position), position > 60000 && position < 110000);
        assertTrue(screen.text(R.id.tv_info).endsWith(" / 02:00"));
        touch(MotionEvent.ACTION_UP, width * 0.9f, height / 2);
        assertTrue(screen.service.isPlaying());

        seekTo(20000);
        // Dragging right to left from 20000 goes past the start and stops at 0.
        swipe(width * 0.95f, height / 2, 0, height / 2, true);
        assertEquals(0, screen.service.getPosition(), 300);
    }

    @Test
    public void verticalSwipesSetVolumeOnTheRightAndBrightnessOnTheLeft() {
        // Denying the write-settings app op makes the first volume or brightness swipe ask for
        // that right.
        shadowOf((AppOpsManager) screen.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:write_settings", Process.myUid(), screen.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        open(1);
        VolumeUtils.setVolume(screen.app, 0);
        int max = VolumeUtils.getMaxVolume(screen.app);
        // A drag upward on the right, over 60% of the height, raises the volume from 0 to more
        // than half of max.
        swipe(width * 0.8f, height * 0.9f, width * 0.8f, height * 0.3f, false);
        assertEquals(View.VISIBLE, visibility(R.id.lyt_volume_brightness));
        assertEquals(View.VISIBLE, visibility(R.id.lyt_prg_volume));
        int volume = VolumeUtils.getVolume(screen.app);
        assertTrue(volume > max / 2 && volume < max);
        // Integer percent padded to three places, e.g. volume 10 of 15 gives 66, shown as " 66 %".
        assertEquals(String.format("%3d %%", volume * 100 / max), screen.text(R.id.tv_percentage));
        touch(MotionEvent.ACTION_UP, width * 0.8f, height * 0.3f);
        assertEquals(View.GONE, visibility(R.id.lyt_volume_brightness));
        // The first such swipe asks for the right to change system settings.
        ShadowActivity.IntentForResult request = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals(266, request.requestCode);

        BrightnessUtils.setBrightness(screen.activity, 80);
        // A drag downward on the left side leaves the brightness, read back as a fraction, between
        // 0.3 and 0.7.
        swipe(width * 0.2f, height * 0.3f, width * 0.2f, height * 0.6f, true);
        float brightness = BrightnessUtils.getBrightness(screen.activity);
        assertTrue(String.valueOf(brightness), brightness > 0.3f && brightness < 0.7f);
        // Later swipes explain first.
        screen.press(screen.dialog("alert_dialog_fragment"), R.id.btn_positive);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                shadowOf(screen.activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pinchZoomsVideoOnly() {
        // Starts from resize mode 2 so that the change to 0 after the pinch can be seen.
        new PlayerSettings(screen.app).setScreenResize(2);
        open(1);
        pinch(140, 300);
        View texture = screen.view(R.id.txv_video);
        // Spreading from 140 to 300 px scales the video by more than 1.5, equally on both axes.
        assertTrue(texture.getScaleX() > 1.5f);
        assertEquals(texture.getScaleX(), texture.getScaleY(), 0);
        // The overlay shows the scale as a truncated percent, e.g. 1.8 shown as "180 %".
        assertEquals((int) (texture.getScaleX() * 100) + " %", screen.text(R.id.tv_info));
        assertEquals(0, new PlayerSettings(screen.app).getScreenResize());
        // A resize mode from the strip drops the zoom.
        screen.option(PlayerControlsView.PlaybackOption.SCREEN_RESIZE);
        assertEquals(1f, texture.getScaleX(), 0);
        assertEquals(1f, controls().getScaleFactor(), 0);

        screen.controller.pause().stop().destroy();
        open(3);
        pinch(140, 300);
        // On item 3 the same pinch leaves the scale at 1.
        assertEquals(1f, screen.view(R.id.txv_video).getScaleX(), 0);
    }

    @Test
    public void lockHidesTheControlsAndRefusesBackAndGestures() {
        open(1);
        screen.click(R.id.ibn_lock);
        assertEquals(View.GONE, visibility(R.id.lyt_top));
        assertEquals(View.GONE, visibility(R.id.lyt_more_options));
        assertEquals(View.INVISIBLE, visibility(R.id.ibn_play_pause));
        assertEquals(View.INVISIBLE, visibility(R.id.lyt_video_progress));
        assertEquals(View.VISIBLE, visibility(R.id.ibn_lock));
        assertEquals(View.GONE, visibility(R.id.ibn_forward));

        screen.activity.onBackPressed();
        // While locked, back does not close the player.
        assertFalse(screen.activity.isFinishing());
        int position = screen.service.getPosition();
        swipe(width * 0.1f, height / 2, width * 0.9f, height / 2, true);
        // The locked swipe does not seek. The position only moves by playback time: DOWN, ten
        // MOVEs and UP are 12 touches of 20 ms each, so 240 ms.
        assertEquals(position + 240, screen.service.getPosition(), 1000);
        pinch(140, 300);
        assertEquals(1f, screen.view(R.id.txv_video).getScaleX(), 0);
        tap();
        PlayerOpenTest.Screen.idle(800);
        assertEquals(View.GONE, visibility(R.id.lyt_bottom));
        tap();
        PlayerOpenTest.Screen.idle(800);
        // Locked taps toggle only the bottom area; the top bar stays hidden.
        assertEquals(View.VISIBLE, visibility(R.id.lyt_bottom));
        assertEquals(View.GONE, visibility(R.id.lyt_top));

        screen.click(R.id.ibn_lock);
        assertEquals(View.VISIBLE, visibility(R.id.lyt_top));
        assertEquals(View.VISIBLE, visibility(R.id.ibn_play_pause));
        screen.activity.onBackPressed();
        // Once unlocked, back closes the player again.
        assertTrue(screen.activity.isFinishing());
    }
}
