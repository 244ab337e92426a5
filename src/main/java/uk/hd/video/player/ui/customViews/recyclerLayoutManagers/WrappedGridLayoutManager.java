/*
 * Lays out RecyclerView children exactly as GridLayoutManager does, but catches an
 * IndexOutOfBoundsException thrown during layout and logs it instead of letting it crash the app.
 */
package uk.hd.video.player.ui.customViews.recyclerLayoutManagers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrappedGridLayoutManager extends GridLayoutManager {

    public WrappedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrappedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, that layout pass simply ends after logging. Nothing here
        // retries the pass or resyncs the adapter.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e){
            Log.e(">>>>>>>","Recycler Inconsistency.");
        }
    }
}
