package uk.hd.video.player.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that sizes itself to the video by a scale mode. The size chosen by setVideoSize is
 * reported from onMeasure whatever the parent offers, so a centred view larger than its container
 * (Fill Screen, 100%) is cropped by the container rather than shrunk.
 */
public class ResizeableTextureView extends TextureView {
    private int targetWidth;
    private int targetHeight;

    public ResizeableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Best Fit keeps the aspect ratio and stays inside the container, Fill Screen keeps the aspect
     * ratio and covers the whole container, Stretch takes the container size and 100% the video's
     * own pixel size. For example, a 1920x1080 video in a 1080x1920 container gives 1080x607 for
     * Best Fit and 3413x1920 for Fill Screen.
     */
    public void setVideoSize(int containerWidth, int containerHeight, int videoWidth, int videoHeight, ScaleMode scaleMode) {
        // Compared by cross products: the video is relatively wider than the container when
        // videoWidth / videoHeight > containerWidth / containerHeight.
        boolean videoWider = (long) videoWidth * containerHeight > (long) videoHeight * containerWidth;
        switch (scaleMode) {
            case BEST_FIT:
                if (videoWider) {
                    targetWidth = containerWidth;
                    targetHeight = (int) ((long) containerWidth * videoHeight / videoWidth);
                } else {
                    targetWidth = (int) ((long) containerHeight * videoWidth / videoHeight);
                    targetHeight = containerHeight;
                }
                break;
            case FILL_SCREEN:
                if (videoWider) {
                    targetWidth = (int) ((long) containerHeight * videoWidth / videoHeight);
                    targetHeight = containerHeight;
                } else {
                    targetWidth = containerWidth;
                    targetHeight = (int) ((long) containerWidth * videoHeight / videoWidth);
                }
                break;
            case STRETCH:
                targetWidth = containerWidth;
                targetHeight = containerHeight;
                break;
            case ORIGINAL:
                targetWidth = videoWidth;
                targetHeight = videoHeight;
                break;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetWidth > 0 && targetHeight > 0) {
            setMeasuredDimension(targetWidth, targetHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Codes 0..3 are the stored resize setting, in the order of MoreOptionsAdapter.RESIZE_LABELS:
     * "Best Fit", "Fill Screen", "Stretch", "100%".
     */
    public enum ScaleMode {
        BEST_FIT,
        FILL_SCREEN,
        STRETCH,
        ORIGINAL;

        public static ScaleMode fromCode(int code) {
            return values()[code];
        }
    }
}
