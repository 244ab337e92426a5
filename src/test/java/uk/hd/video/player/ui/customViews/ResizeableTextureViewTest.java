package uk.hd.video.player.ui.customViews;

import static org.junit.Assert.assertArrayEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.hd.video.player.adapter.MoreOptionsAdapter;
import uk.hd.video.player.ui.customViews.ResizeableTextureView.ScaleMode;

@RunWith(RobolectricTestRunner.class)
public class ResizeableTextureViewTest {
    private static final int BEST_FIT = 0, FILL_SCREEN = 1, STRETCH = 2, ORIGINAL = 3;

    @Test
    public void eachStoredResizeCodeFitsTheVideoToTheScreenByItsLabel() {
        // The stored code picks the mode shown under the same index in the player's option label.
        assertArrayEquals(new String[] {"Best Fit", "Fill Screen", "Stretch", "100%"}, MoreOptionsAdapter.RESIZE_LABELS);

        // A wide video on a portrait screen, and a tall video on a landscape screen.
        assertArrayEquals(new int[] {1080, 607}, fit(1080, 1920, 1920, 1080, BEST_FIT));
        assertArrayEquals(new int[] {607, 1080}, fit(1920, 1080, 1080, 1920, BEST_FIT));
        assertArrayEquals(new int[] {3413, 1920}, fit(1080, 1920, 1920, 1080, FILL_SCREEN));
        assertArrayEquals(new int[] {1920, 3413}, fit(1920, 1080, 1080, 1920, FILL_SCREEN));
        // The same aspect ratio fills the screen exactly both ways.
        assertArrayEquals(new int[] {1920, 1080}, fit(1920, 1080, 1280, 720, BEST_FIT));
        assertArrayEquals(new int[] {1920, 1080}, fit(1920, 1080, 1280, 720, FILL_SCREEN));
        assertArrayEquals(new int[] {1080, 1920}, fit(1080, 1920, 1920, 1080, STRETCH));
        assertArrayEquals(new int[] {640, 360}, fit(1080, 1920, 640, 360, ORIGINAL));
    }

    /** Sizes the view as PlayerActivity does, then measures it in a parent of the screen's size. */
    private static int[] fit(int screenWidth, int screenHeight, int videoWidth, int videoHeight, int code) {
        ResizeableTextureView view = new ResizeableTextureView(RuntimeEnvironment.getApplication(), null);
        view.setVideoSize(screenWidth, screenHeight, videoWidth, videoHeight, ScaleMode.fromCode(code));
        view.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST));
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }
}
