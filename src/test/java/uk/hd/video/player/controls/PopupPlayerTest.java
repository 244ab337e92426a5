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

@RunWith(RobolectricTestRunner.class)
public class PopupPlayerTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    private final PlayerServiceTest.Rig rig = new PlayerServiceTest.Rig(store);
    private ActivityController<PlayerActivity> player;
    private View popup;

    private List<View> windows() {
        WindowManager wm = (WindowManager) rig.app.getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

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
        ShadowSettings.setCanDrawOverlays(true);
        player = rig.openPlayer(index);
        player.get().findViewById(R.id.ibn_menu).performClick();
        rig.idle();
        ListView menu = null;
        for (View window : windows()) {
            if (window instanceof ViewGroup && find((ViewGroup) window, ListView.class) != null) {
                menu = (ListView) find((ViewGroup) window, ListView.class);
            }
        }
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        rig.idle();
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

    @Test
    public void popupPlayOpensTheFloatingWindowOverOtherApps() throws Exception {
        rig.library(60);
        openPopup(0);

        assertTrue(player.get().isFinishing());
        assertTrue(rig.service.isControllerActive());
        assertEquals("v0.mp4", rig.playing());
        WindowManager.LayoutParams params = params();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(256, params.width);
        assertEquals(131, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.START, params.gravity);
        assertEquals(50, params.x);
        assertEquals(50, params.y);
        assertEquals("v0.mp4", ((TextView) view(R.id.tv_title)).getText().toString());
        rig.advance(400);
        assertEquals(View.VISIBLE, view(R.id.lyt_guideline).getVisibility());
        rig.advance(3400);
        assertEquals(View.GONE, view(R.id.lyt_guideline).getVisibility());
    }

    /** One or two fingers at x0,y0[,x1,y1] in the popup; raw coordinates are on the screen. */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        int[] at = new int[2];
        popup.getLocationOnScreen(at);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] + at[0];
            coords[i].y = xy[2 * i + 1] + at[1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        event.offsetLocation(-at[0], -at[1]);
        popup.dispatchTouchEvent(event);
        rig.idle();
    }

    /** A tap on the video between the control bars. */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 128, 47);
        touch(MotionEvent.ACTION_UP, 128, 47);
        rig.advance(400);
    }

    private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Two fingers in the lower half at these spans; the detector starts scaling at the second. The
     * lift counts as a tap, so the controls then show: they are left to hide first.
     */
    private void pinch(float... spans) {
        touch(MotionEvent.ACTION_DOWN, 10, 100);
        for (int i = 0; i < spans.length; i++) {
            touch(i == 0 ? POINTER_2_DOWN : MotionEvent.ACTION_MOVE, 10, 100, 10 + spans[i], 100);
        }
        touch(POINTER_2_UP, 10, 100, 10 + spans[spans.length - 1], 100);
        touch(MotionEvent.ACTION_UP, 10, 100);
        rig.advance(6500);
    }

    @Test
    public void tapShowsTheControlsWhichFollowPlaybackAndHideAfterSixSeconds() throws Exception {
        rig.library(60);
        openPopup(0);
        assertEquals(View.GONE, view(R.id.lyt_popup_controls).getVisibility());

        tap();
        assertEquals(View.VISIBLE, view(R.id.lyt_popup_controls).getVisibility());
        rig.advance(2000);
        assertTrue(rig.service.getPosition() > 2000);
        assertEquals(TimeFormatter.formatDuration(rig.service.getPosition()),
                ((TextView) view(R.id.tv_current_time)).getText().toString());
        assertEquals("01:00", ((TextView) view(R.id.tv_end_time)).getText().toString());
        rig.advance(4000);
        assertEquals(View.GONE, view(R.id.lyt_popup_controls).getVisibility());
        tap();
        tap();
        assertEquals(View.GONE, view(R.id.lyt_popup_controls).getVisibility());
    }

    @Test
    public void holdAndDragInTheUpperHalfMovesTheWindow() throws Exception {
        rig.library(60);
        openPopup(0);
        touch(MotionEvent.ACTION_DOWN, 100, 20);
        Thread.sleep(110);
        touch(MotionEvent.ACTION_MOVE, 130, 10);

        assertEquals(80, params().x);
        assertEquals(60, params().y);
        assertEquals(View.VISIBLE, view(R.id.lyt_guideline).getVisibility());
        touch(MotionEvent.ACTION_UP, 130, 10);
        assertEquals(View.GONE, view(R.id.lyt_guideline).getVisibility());
        assertEquals(View.GONE, view(R.id.lyt_popup_controls).getVisibility());
    }

    @Test
    public void pinchResizesKeepingTheRatioAndHidesOptionsAsItShrinks() throws Exception {
        rig.library(60);
        openPopup(0);
        pinch(236, 200, 182);
        assertEquals(233, params().width, 3);
        assertEquals(256.0 / 131, (double) params().width / params().height, 0.05);
        assertEquals(View.GONE, view(R.id.lyt_option_left).getVisibility());
        assertEquals(View.GONE, view(R.id.lyt_option_right).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_title).getVisibility());

        pinch(236, 200, 172);
        assertTrue(params().width < 256 * 0.8);
        assertEquals(View.INVISIBLE, view(R.id.tv_title).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ibn_next).getVisibility());
        assertEquals(View.GONE, view(R.id.lyt_video_progress).getVisibility());

        // Grown past the screen: as wide as the screen and moved back onto it.
        pinch(236, 172, 290);
        assertEquals(320, params().width);
        assertEquals(0, params().x);
        assertEquals(View.VISIBLE, view(R.id.lyt_option_left).getVisibility());
    }
}
