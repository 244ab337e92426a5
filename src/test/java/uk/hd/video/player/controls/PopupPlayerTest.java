/*
 * Tests the floating popup player under Robolectric with a 1080 x 1920 screen. openPopup opens a
 * PlayerActivity through PlayerServiceTest.Rig, picks the first entry of the player's menu and
 * takes the newest window the WindowManager holds as the popup. touch, tap and pinch build
 * MotionEvents in popup coordinates and dispatch them, idling the rig after each so that posted
 * work runs; rig.advance moves time for delayed showing and hiding. Each test calls rig.library
 * before openPopup; the clip lengths it receives are seconds, as the "01:00" end time for 60
 * shows.
 */
package uk.hd.video.player.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.adapter.MoreOptionsAdapter;
import uk.hd.video.player.services.PlayerServiceTest;
import uk.hd.video.player.ui.activities.PlayerActivity;
import uk.hd.video.player.util.TimeFormatter;

/** On a 1080 x 1920 phone, where the popup is 864 x 537 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PopupPlayerTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    /**
     * Initialised from store, so store has to be declared above it for the rule to exist when this
     * initializer runs.
     */
    private final PlayerServiceTest.Rig rig = new PlayerServiceTest.Rig(store);
    private ActivityController<PlayerActivity> player;
    private View popup;

    private List<View> windows() {
        // The shadow window manager lists every added view in insertion order; helpers treat the
        // last entry as the newest window.
        WindowManager wm = (WindowManager) rig.app.getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Depth-first search that returns the first view of the given type; when a nested group
     * contains a match, the search runs a second time on that group to return it.
     */
    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return child;
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }

    /** The player's menu, "Popup Play": the screen closes and the video goes on in the window. */
    private View openPopup(int index) {
        // Overlay permission is granted in the shadow settings before the menu entry is chosen, so
        // the window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        player = rig.openPlayer(index);
        player.get().findViewById(R.id.ibn_menu).performClick();
        rig.idle();
        ListView menu = null;
        for (View window : windows()) {
            // Keeps the last window that contains a ListView, which is the menu opened by the
            // click above.
            if (window instanceof ViewGroup && find((ViewGroup) window, ListView.class) != null) {
                menu = (ListView) find((ViewGroup) window, ListView.class);
            }
        }
        // Clicks row 0 of the menu.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        rig.idle();
        assertTrue(player.get().isFinishing());
        // The finishing activity is driven through pause, stop and destroy, so that only the popup
        // is left playing.
        player.pause().stop().destroy();
        // The popup is the window added last.
        popup = windows().get(windows().size() - 1);
        return popup;
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) popup.getLayoutParams();
    }

    private View view(int id) {
        return popup.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        rig.idle();
    }

    /** One or two fingers at x0,y0[,x1,y1] in the popup; raw coordinates are on the screen. */
    private void touch(int action, float... xy) {
        // An odd trailing coordinate is ignored.
        int count = xy.length / 2;
        int[] at = new int[2];
        popup.getLocationOnScreen(at);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Raw coordinates are made screen positions by adding the window's location;
            // offsetLocation below moves only the view coordinates back, so getX is relative to
            // the popup while getRawX stays on screen.
            coords[i].x = xy[2 * i] + at[0];
            coords[i].y = xy[2 * i + 1] + at[1];
        }
        long now = SystemClock.uptimeMillis();
        // Trailing arguments: no meta or button state, precision 1 for both axes, device 0, no
        // edge flags, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        event.offsetLocation(-at[0], -at[1]);
        popup.dispatchTouchEvent(event);
        rig.idle();
    }

    /** A tap on the video between the control bars. */
    private void tap() {
        // x 432 is half the 864 px width.
        touch(MotionEvent.ACTION_DOWN, 432, 200);
        touch(MotionEvent.ACTION_UP, 432, 200);
        // The 400 ms advance lets delayed tap handling run before the caller checks the controls.
        rig.advance(400);
    }

    /**
     * Pointer index 1 is packed into the action's index bits, making these the second finger's
     * down and up.
     */
    private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Two fingers in the lower half at these spans; the detector starts scaling at the second. The
     * lift counts as a tap, so the controls then show: they are left to hide first.
     */
    private void pinch(float... spans) {
        // y 300 lies in the lower half of the 537 px height, where two fingers scale instead of
        // moving the window.
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        for (int i = 0; i < spans.length; i++) {
            touch(i == 0 ? POINTER_2_DOWN : MotionEvent.ACTION_MOVE, 10, 300, 10 + spans[i], 300);
        }
        touch(POINTER_2_UP, 10, 300, 10 + spans[spans.length - 1], 300);
        touch(MotionEvent.ACTION_UP, 10, 300);
        // 6500 ms exceeds the six-second hide, so the controls shown by the lift are gone before
        // the next step.
        rig.advance(6500);
    }

    private int icon(int id) {
        // Returns the resource id the drawable was created from, so icons are compared by id.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String label() {
        return ((TextView) view(R.id.tv_info)).getText().toString();
    }

    @Test
    public void popupPlayOpensTheFloatingWindowOverOtherApps() throws Exception {
        rig.library(60);
        openPopup(0);

        assertEquals("v0.mp4", rig.playing());
        WindowManager.LayoutParams params = params();
        // Type, size and placement of the window: 864 x 537 px at 50 px from the bottom-left
        // corner.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(864, params.width);
        assertEquals(537, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.START, params.gravity);
        assertEquals(50, params.x);
        assertEquals(50, params.y);
        assertEquals("v0.mp4", ((TextView) view(R.id.tv_title)).getText().toString());
        // The guideline is visible at 400 ms and gone by 3800 ms.
        rig.advance(400);
        assertEquals(View.VISIBLE, view(R.id.lyt_guideline).getVisibility());
        rig.advance(3400);
        assertEquals(View.GONE, view(R.id.lyt_guideline).getVisibility());
    }

    @Test
    public void tapShowsTheControlsWhichFollowPlaybackAndHideAfterSixSeconds() throws Exception {
        rig.library(60);
        openPopup(0);
        // Controls start hidden until a tap.
        assertEquals(View.GONE, view(R.id.lyt_popup_controls).getVisibility());

        tap();
        assertEquals(View.VISIBLE, view(R.id.lyt_popup_controls).getVisibility());
        rig.advance(2000);
        // After 2 more seconds of playback the position is past 2000 ms, and the current-time text
        // is the formatted position.
        assertTrue(rig.service.getPosition() > 2000);
        assertEquals(TimeFormatter.formatDuration(rig.service.getPosition()),
                ((TextView) view(R.id.tv_current_time)).getText().toString());
        assertEquals("01:00", ((TextView) view(R.id.tv_end_time)).getText().toString());
        // 400 + 2000 + 4000 ms after the tap passes the six-second hide.
        rig.advance(4000);
        assertEquals(View.GONE, view(R.id.lyt_popup_controls).getVisibility());
        // The first tap shows the controls and the second hides them again.
        tap();
        tap();
        assertEquals(View.GONE, view(R.id.lyt_popup_controls).getVisibility());
    }

    @Test
    public void holdAndDragInTheUpperHalfMovesTheWindow() throws Exception {
        rig.library(60);
        openPopup(0);
        touch(MotionEvent.ACTION_DOWN, 400, 100);
        // A real 110 ms pause between down and move makes the touch a hold before the drag.
        Thread.sleep(110);
        touch(MotionEvent.ACTION_MOVE, 430, 90);

        // Moving by +30 px in x and -10 px in y shifts x from 50 to 80. With bottom gravity,
        // moving up raises y from 50 to 60.
        assertEquals(80, params().x);
        assertEquals(60, params().y);
        assertEquals(View.VISIBLE, view(R.id.lyt_guideline).getVisibility());
        touch(MotionEvent.ACTION_UP, 430, 90);
        assertEquals(View.GONE, view(R.id.lyt_guideline).getVisibility());
        assertEquals(View.GONE, view(R.id.lyt_popup_controls).getVisibility());
    }

    @Test
    public void pinchResizesKeepingTheRatioAndHidesOptionsAsItShrinks() throws Exception {
        rig.library(60);
        openPopup(0);
        // Scaling starts at the second span, so 700 to 640 scales the width by 640 / 700: 864 *
        // 0.914 is about 790.
        pinch(800, 700, 640);
        assertEquals(790, params().width, 3);
        assertEquals(864.0 / 537, (double) params().width / params().height, 0.02);
        assertEquals(View.GONE, view(R.id.lyt_option_left).getVisibility());
        assertEquals(View.GONE, view(R.id.lyt_option_right).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_title).getVisibility());

        // A further 560 / 700 = 0.8 from about 790 gives about 632 px, below 864 * 0.8 = 691,
        // which hides the title, next button and progress row.
        pinch(800, 700, 560);
        assertTrue(params().width < 864 * 0.8);
        assertEquals(View.INVISIBLE, view(R.id.tv_title).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ibn_next).getVisibility());
        assertEquals(View.GONE, view(R.id.lyt_video_progress).getVisibility());

        // Grown past the screen: as wide as the screen and moved back onto it.
        pinch(640, 520, 1000);
        assertEquals(1080, params().width);
        assertEquals(0, params().x);
        assertEquals(View.VISIBLE, view(R.id.lyt_option_left).getVisibility());
    }

    @Test
    public void swipeInTheLowerHalfAndTheSeekBarSeek() throws Exception {
        rig.library(60);
        openPopup(0);
        tap();
        int at = rig.service.getPosition();
        // A 216 px drag is a quarter of the 864 px width; when a 60 s clip spans the width, that
        // is 15 s. Playback pauses while the finger is down.
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 416, 300);
        assertNull(rig.playing());
        // A clip of a minute or less spans the popup's width.
        assertTrue(label(), label().startsWith("+00:15\n00:1"));
        // The lift seeks to the position plus 15000 ms and resumes playback.
        touch(MotionEvent.ACTION_UP, 416, 300);
        PlayerServiceTest.Rig.near(at + 15000, rig.service.getPosition());
        assertEquals("v0.mp4", rig.playing());

        // Pauses first, so the seek bar test can check that a seek leaves playback paused.
        click(R.id.ibn_play_pause);
        SeekBar bar = (SeekBar) view(R.id.seek_bar);
        long now = SystemClock.uptimeMillis();
        // The middle of the seek bar's track, inside its padding, maps to 30000 of the 60000 ms
        // clip.
        float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, middle, 20, 0));
        rig.idle();
        PlayerServiceTest.Rig.near(30000, rig.service.getPosition());
        assertNull(rig.playing());
        assertEquals("+00:00\n00:30 / 01:00", label());
    }

    @Test
    public void transportButtons() throws Exception {
        rig.library(60, 90);
        // Repeat mode 3 is set before the popup opens.
        rig.settings.setRepeatMode(3);
        openPopup(0);
        tap();
        click(R.id.ibn_play_pause);
        assertNull(rig.playing());
        assertEquals(R.drawable.ic_play, icon(R.id.ibn_play_pause));
        click(R.id.ibn_play_pause);
        assertEquals("v0.mp4", rig.playing());
        assertEquals(R.drawable.ic_pause, icon(R.id.ibn_play_pause));

        int at = rig.service.getPosition();
        click(R.id.ibn_forward);
        PlayerServiceTest.Rig.near(at + 10000, rig.service.getPosition());
        // Each skip button moves 10 s and writes its size to the info label.
        assertEquals("+10s", label());
        click(R.id.ibn_backward);
        assertEquals("-10s", label());
        // The position is under 10 s at this point, so this second backward skip clamps to 0
        // instead of going negative.
        click(R.id.ibn_backward);
        assertEquals(0, rig.service.getPosition(), 50);
        click(R.id.ibn_next);
        assertEquals("v1.mp4", rig.playing());
        assertEquals("v1.mp4", ((TextView) view(R.id.tv_title)).getText().toString());
        click(R.id.ibn_previous);
        assertEquals("v0.mp4", rig.playing());
    }

    @Test
    public void toggleButtonsShowTheirStateAndShareTheSettings() throws Exception {
        rig.library(60);
        openPopup(0);
        tap();

        // Background mode also changes the notification, whose custom content view is checked.
        click(R.id.iv_background_play);
        assertTrue(rig.settings.isBackgroundMode());
        assertEquals(R.drawable.ic_background_play_selected, icon(R.id.iv_background_play));
        assertNotNull(shadowOf(rig.notifications()).getAllNotifications().get(0).contentView);
        click(R.id.iv_repeat_mode);
        assertEquals(2, rig.settings.getRepeatMode());
        assertEquals(MoreOptionsAdapter.REPEAT_ICONS[2], icon(R.id.iv_repeat_mode));
        // Three more clicks after the first bring the mode to 0.
        click(R.id.iv_repeat_mode);
        click(R.id.iv_repeat_mode);
        click(R.id.iv_repeat_mode);
        assertEquals(0, rig.settings.getRepeatMode());
        click(R.id.iv_night_mode);
        assertTrue(rig.settings.isNightMode());
        assertEquals(View.VISIBLE, view(R.id.v_night_mode).getVisibility());
        assertEquals(R.drawable.ic_night_mode_selected, icon(R.id.iv_night_mode));
        click(R.id.iv_mute);
        assertTrue(rig.settings.isMuteVolume());
        assertEquals(R.drawable.ic_mute_selected, icon(R.id.iv_mute));
        // Muting sets the player's volume to 0 and unmuting restores it to 1.
        assertEquals(0, shadowOf(rig.service.getMediaPlayer()).getLeftVolume(), 0);
        click(R.id.iv_mute);
        assertEquals(1, shadowOf(rig.service.getMediaPlayer()).getLeftVolume(), 0);
    }

    @Test
    public void closeStopsUnlessInBackgroundMode() throws Exception {
        rig.library(60);
        openPopup(0);
        tap();
        // In background mode, close removes the window and controller but playback goes on.
        rig.settings.setBackgroundMode(true);
        click(R.id.ibn_close);
        assertFalse(windows().contains(popup));
        assertFalse(rig.service.isControllerActive());
        assertEquals("v0.mp4", rig.playing());

        // Rebuilds the window for the same playback; the newest window becomes the popup again.
        rig.service.buildController();
        popup = windows().get(windows().size() - 1);
        rig.settings.setBackgroundMode(false);
        tap();
        click(R.id.ibn_close);
        assertFalse(windows().contains(popup));
        // Without background mode, closing also clears the current item.
        assertNull(rig.service.getCurrentItem());

        // The notification's close, with no screen left, closes the window too.
        openPopup(0);
        // With the screen gone, the notification's close action removes the window and clears the
        // item.
        rig.send("close");
        assertFalse(windows().contains(popup));
        assertNull(rig.service.getCurrentItem());
    }

    @Test
    public void fullScreenTakesOverWithoutReloading() throws Exception {
        rig.library(60, 90);
        openPopup(1);
        tap();
        click(R.id.ibn_play_pause);
        // Held to check by identity below that full screen keeps the same player.
        Object media = rig.service.getMediaPlayer();
        click(R.id.ibn_full_screen);
        assertEquals("v1.mp4", rig.playing());

        Intent intent = rig.playerStarted();
        // The player screen is started as a new task with index 1, the popup's item.
        assertEquals(1, intent.getBundleExtra("intent_bundle").getInt("media_index"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, intent.getFlags());
        ActivityController<PlayerActivity> full = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // The window is removed only once the new screen's surface is ready.
        full.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        rig.idle();
        assertFalse(windows().contains(popup));
        assertTrue(media == rig.service.getMediaPlayer());
        assertEquals("v1.mp4", rig.playing());
    }

    @Test
    public void screenOffPausesAndUnlockPlays() throws Exception {
        rig.library(60);
        openPopup(0);
        rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        rig.idle();
        assertNull(rig.playing());
        // A screen-off pause is not counted as a user pause, which is what lets unlock resume it.
        assertFalse(rig.service.isPausedByUser());
        rig.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        rig.idle();
        assertEquals("v0.mp4", rig.playing());

        // Unlock leaves a user pause alone; background mode leaves playback alone.
        rig.service.pause(true);
        rig.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        rig.idle();
        assertNull(rig.playing());
        rig.service.play();
        rig.settings.setBackgroundMode(true);
        rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        rig.idle();
        assertEquals("v0.mp4", rig.playing());
    }

    @Test
    public void sleepTimerEndClosesTheWindow() throws Exception {
        rig.library(600);
        openPopup(0);
        // A 5 s sleep timer starting now; 6 s later the window is gone and playback has stopped.
        rig.settings.setSleepTimerStart(System.currentTimeMillis());
        rig.settings.setSleepTimerDuration(5000);
        rig.service.startSleepTimer();
        rig.advance(6000);
        assertFalse(windows().contains(popup));
        assertNull(rig.playing());
    }

    @Test
    public void theWindowClosesAtTheEndOfTheQueue() throws Exception {
        rig.library(10, 20);
        rig.settings.setRepeatMode(3);
        openPopup(0);
        // After the 10 s first clip ends, the 20 s second clip plays with the window still open.
        rig.advance(10000);
        assertEquals("v1.mp4", rig.playing());
        assertTrue(windows().contains(popup));
        // When the last clip ends, the window closes and the item is cleared.
        rig.advance(20000);
        assertFalse(windows().contains(popup));
        assertNull(rig.service.getCurrentItem());

        // In background mode the window closes and the item stays.
        rig.settings.setBackgroundMode(true);
        openPopup(1);
        rig.advance(20000);
        assertFalse(windows().contains(popup));
        assertEquals("v1.mp4", rig.service.getCurrentItem().getTitle());
    }
}
