/*
 * Builds the timer dialog binding. A static table assigns ten view ids to slots 1 to 10, and
 * mapBindings fills eleven slots with the root at slot 0. The private constructor casts each slot
 * to the type TimerDialogBinding expects. One dirty bit, guarded by the instance lock, records
 * whether a rebind pass is still due.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;
import uk.hd.video.player.ui.customViews.CircularSeekBar;

public class TimerDialogBindingImpl extends TimerDialogBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot order here follows the layout ids; it does not need to match the constructor's
        // argument order, because the casts below pick slots by index.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lyt_top, 1);
        sViewsWithIds.put(R.id.iv_icon, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.lyt_timer, 4);
        sViewsWithIds.put(R.id.sb_timer, 5);
        sViewsWithIds.put(R.id.tv_timer, 6);
        sViewsWithIds.put(R.id.tv_message, 7);
        sViewsWithIds.put(R.id.btn_cancel, 8);
        sViewsWithIds.put(R.id.btn_turn_off, 9);
        sViewsWithIds.put(R.id.btn_set, 10);
    }
    private long mDirtyFlags = -1L;
    public TimerDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 11 is the highest slot, 10, plus one for the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private TimerDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts run in TimerDialogBinding's parameter order. Slot 8 is btn_cancel, slot 10 is
        // btn_set and slot 9 is btn_turn_off. Slots 4 and 1 are cast to RelativeLayout and
        // LinearLayout, so those views must have those types or construction throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (Button) bindings[8]
            , (Button) bindings[10]
            , (Button) bindings[9]
            , (ImageView) bindings[2]
            , (RelativeLayout) bindings[0]
            , (RelativeLayout) bindings[4]
            , (LinearLayout) bindings[1]
            , (CircularSeekBar) bindings[5]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[3]
            );
        // The field root, from bindings[0], loses its plain tag, and setRootTag then ties this
        // binding to the root parameter.
        this.root.setTag(null);
        setRootTag(root);
        // Ensures the dialog starts with bit 0 set and a rebind scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock serialises this write with the read in hasPendingBindings and the reset in
        // executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings(){
        synchronized(this) {
            // With nothing bound, the pass just zeroes the flag.
            mDirtyFlags = 0;
        }
    }
}
