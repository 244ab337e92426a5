package uk.hd.video.player.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports the state of every touch on it, including touches that its items
 * handle, to a TouchStateListener. Reporting does not consume the events, so scrolling and item
 * clicks work as usual.
 */
public class TouchableRecyclerView extends RecyclerView {
    private TouchStateListener touchStateListener;

    public TouchableRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchListener(TouchStateListener touchStateListener) {
        this.touchStateListener = touchStateListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchStateListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchStateListener.onTouchDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchStateListener.onTouchMove();
                    break;
                // A cancelled gesture ends the touch as well.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchStateListener.onTouchUp();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public interface TouchStateListener {
        void onTouchDown();

        void onTouchMove();

        void onTouchUp();
    }
}
