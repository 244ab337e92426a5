/*
 * Paints the track over the full view, then a white rectangle from the bottom up to a height
 * proportional to progress. setProgress stores the value as given and invalidates, so onDraw runs
 * again with it.
 */
package uk.hd.video.player.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upright bar filled from the bottom by a progress of 0..100 over a translucent track.
 */
public class VerticalProgressBar extends View {
    private static final int MAX_PROGRESS = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read only by onDraw; it starts at 0, which draws an empty bar.
     */
    private int progress;

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x40FFFFFF);
        progressPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Drawn first so that the fill painted next covers its lower part.
        canvas.drawRect(0, 0, width, height, trackPaint);
        // Progress 25 of a 200 px bar fills the lowest 50 px.
        float top = height - height * progress / (float) MAX_PROGRESS;
        canvas.drawRect(0, top, width, height, progressPaint);
    }
}
