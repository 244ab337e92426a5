package uk.hd.video.player.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar laid around a circle, clockwise from the top. The progress is a number of minutes,
 * 0..MAX_PROGRESS, with one full turn spanning the whole range. Dragging moves the thumb to the
 * touched angle.
 */
public class CircularSeekBar extends View {
    private static final int MAX_PROGRESS = 120;
    private static final int DEFAULT_SIZE_DP = 200;
    private static final int STROKE_WIDTH_DP = 6;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;

    private int progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x40FFFFFF);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..MAX_PROGRESS are clamped. The listener hears the change with fromUser
     * false.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void updateProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, DEFAULT_SIZE_DP across unless the parent gives less or an exact size.
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The thumb is twice the stroke wide, so the ring is inset by the thumb radius.
        float thumbRadius = strokeWidth;
        float radius = Math.min(centerX, centerY) - thumbRadius;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float sweep = 360f * progress / MAX_PROGRESS;
        canvas.drawCircle(centerX, centerY, radius, trackPaint);
        canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);

        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(centerX + radius * (float) Math.cos(angle),
                centerY + radius * (float) Math.sin(angle), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Angle of the point around the centre, clockwise from the top, as a progress value: with
     * MAX_PROGRESS 120 the three o'clock position gives 30.
     */
    private int progressAt(float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (degrees < 0) {
            degrees += 360;
        }
        return (int) Math.round(degrees / 360 * MAX_PROGRESS);
    }

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar circularSeekBar);

        void onStopTrackingTouch(CircularSeekBar circularSeekBar);
    }
}
