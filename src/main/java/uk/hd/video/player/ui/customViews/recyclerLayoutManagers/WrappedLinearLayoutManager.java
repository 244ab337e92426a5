/*
 * Lays out RecyclerView children exactly as LinearLayoutManager does, but catches an
 * IndexOutOfBoundsException thrown during layout and logs it instead of letting it propagate.
 */
package uk.hd.video.player.ui.customViews.recyclerLayoutManagers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrappedLinearLayoutManager extends LinearLayoutManager {

    public WrappedLinearLayoutManager(Context context) {
        super(context);
    }

    public WrappedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A caught exception ends this layout pass after logging. No retry or adapter resync
        // happens here.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e){
            Log.e(">>>>>>>","Recycler Inconsistency.");
        }
    }
}
