/*
 * Builds the binding for the controller layout. A static table maps 36 view ids to slots 1 to 36.
 * The public constructor has mapBindings fill a 37-slot array from the root, and the private
 * constructor casts each slot into ControllerBinding's fields. After that, one dirty bit guarded
 * by the instance lock marks a pending rebind, which executeBindings clears without touching any
 * view.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;
import uk.hd.video.player.ui.customViews.TouchableRecyclerView;
import uk.hd.video.player.ui.customViews.VerticalProgressBar;

public class ControllerBindingImpl extends ControllerBinding  {

    /**
     * Null because no included layouts are bound here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot index. Slot 0 is kept for the root, so ids start at 1. The
        // size passed to mapBindings must be one more than the highest slot: 36 here, hence 37.
        // Putting the same id twice would keep only the later slot and leave the earlier one
        // unfilled.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v_left_system_ui_margin, 1);
        sViewsWithIds.put(R.id.v_right_system_ui_margin, 2);
        sViewsWithIds.put(R.id.v_night_mode, 3);
        sViewsWithIds.put(R.id.lyt_controller, 4);
        sViewsWithIds.put(R.id.lyt_top, 5);
        sViewsWithIds.put(R.id.v_top_system_ui_margin, 6);
        sViewsWithIds.put(R.id.lyt_top_content, 7);
        sViewsWithIds.put(R.id.ibn_back, 8);
        sViewsWithIds.put(R.id.ibn_menu, 9);
        sViewsWithIds.put(R.id.tv_title, 10);
        sViewsWithIds.put(R.id.lyt_volume_brightness, 11);
        sViewsWithIds.put(R.id.lyt_prg_volume, 12);
        sViewsWithIds.put(R.id.prg_volume, 13);
        sViewsWithIds.put(R.id.lyt_prg_brightness, 14);
        sViewsWithIds.put(R.id.prg_brightness, 15);
        sViewsWithIds.put(R.id.iv_volume_brightness, 16);
        sViewsWithIds.put(R.id.tv_percentage, 17);
        sViewsWithIds.put(R.id.tv_info, 18);
        sViewsWithIds.put(R.id.lyt_more_options, 19);
        sViewsWithIds.put(R.id.ibn_more_options, 20);
        sViewsWithIds.put(R.id.rv_options, 21);
        sViewsWithIds.put(R.id.lyt_bottom, 22);
        sViewsWithIds.put(R.id.lyt_video_progress, 23);
        sViewsWithIds.put(R.id.tv_current_time, 24);
        sViewsWithIds.put(R.id.seek_bar, 25);
        sViewsWithIds.put(R.id.tv_end_time, 26);
        sViewsWithIds.put(R.id.lyt_controls, 27);
        sViewsWithIds.put(R.id.ibn_lock, 28);
        sViewsWithIds.put(R.id.ibn_previous, 29);
        sViewsWithIds.put(R.id.ibn_backward, 30);
        sViewsWithIds.put(R.id.ibn_play_pause, 31);
        sViewsWithIds.put(R.id.ibn_forward, 32);
        sViewsWithIds.put(R.id.ibn_next, 33);
        sViewsWithIds.put(R.id.ibn_media_queue, 34);
        sViewsWithIds.put(R.id.lyt_coordinator, 35);
        sViewsWithIds.put(R.id.v_bottom_system_ui_margin, 36);
    }
    /**
     * Starts as -1L, all 64 bits set, so the binding reads as dirty even before invalidateAll runs
     * in the constructor.
     */
    private long mDirtyFlags = -1L;
    public ControllerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree from root and returns 37 slots, where index i holds the
        // view whose id maps to i. A slot whose id is not found stays null, and casting null
        // passes null into that field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    private ControllerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast lines up by position with a ControllerBinding parameter. For example, the
        // second argument, bindings[30], is the R.id.ibn_backward view and lands in ibnBackward. A
        // view whose class differs from its cast throws ClassCastException here.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[8]
            , (ImageButton) bindings[30]
            , (ImageButton) bindings[32]
            , (ImageButton) bindings[28]
            , (ImageButton) bindings[34]
            , (ImageButton) bindings[9]
            , (ImageView) bindings[20]
            , (ImageButton) bindings[33]
            , (ImageButton) bindings[31]
            , (ImageButton) bindings[29]
            , (ImageView) bindings[16]
            , (RelativeLayout) bindings[22]
            , (RelativeLayout) bindings[4]
            , (LinearLayout) bindings[27]
            , (CoordinatorLayout) bindings[35]
            , (RelativeLayout) bindings[19]
            , (RelativeLayout) bindings[0]
            , (FrameLayout) bindings[14]
            , (FrameLayout) bindings[12]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[7]
            , (LinearLayout) bindings[23]
            , (RelativeLayout) bindings[11]
            , (VerticalProgressBar) bindings[15]
            , (VerticalProgressBar) bindings[13]
            , (TouchableRecyclerView) bindings[21]
            , (SeekBar) bindings[25]
            , (TextView) bindings[24]
            , (TextView) bindings[26]
            , (TextView) bindings[18]
            , (TextView) bindings[17]
            , (TextView) bindings[10]
            , (View) bindings[36]
            , (View) bindings[1]
            , (View) bindings[3]
            , (View) bindings[2]
            , (View) bindings[6]
            );
        // this.root is the field just filled from bindings[0], while setRootTag receives the
        // constructor's root parameter. Clearing the plain tag first leaves setRootTag as the only
        // tag this binding places on the root.
        this.root.setTag(null);
        setRootTag(root);
        // Raises the dirty bit and schedules the first rebind pass, so hasPendingBindings returns
        // true until that pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write from interleaving with the read in hasPendingBindings and the
        // clear in executeBindings if they run on different threads.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock. The rebind it schedules ends in executeBindings, which resets
        // the flag.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag is non-zero only between construction or invalidateAll and the next
            // executeBindings. No variables exist to dirty it otherwise.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings(){
        synchronized(this) {
            // No values or expressions are bound, so this reset is the whole pass.
            mDirtyFlags = 0;
        }
    }
}
