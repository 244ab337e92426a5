/*
 * Wraps an inflated media grid cell. mapBindings fills an eight-slot array with the root in slot 0
 * and the seven views with ids in slots 1 to 7. The constructor casts them in
 * ItemMediaGridBinding's parameter order, and invalidateAll schedules a rebind. With no
 * expressions bound, executeBindings only resets mDirtyFlags, which is what hasPendingBindings
 * reads.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;

/**
 * Binds the media grid cell layout to the view fields of ItemMediaGridBinding. Nothing is bound by
 * expression.
 */
public class ItemMediaGridBindingImpl extends ItemMediaGridBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers must match the indexes cast in the constructor; for example, tv_duration at
        // 3 becomes durationText.
        sViewsWithIds.put(R.id.lyt_container, 1);
        sViewsWithIds.put(R.id.iv_thumbnail, 2);
        sViewsWithIds.put(R.id.tv_duration, 3);
        sViewsWithIds.put(R.id.prg_progress, 4);
        sViewsWithIds.put(R.id.tv_title, 5);
        sViewsWithIds.put(R.id.tv_info, 6);
        sViewsWithIds.put(R.id.v_selected_overlay, 7);
    }
    /**
     * Holds the outer root, which is separate from container: container is the inner lyt_container
     * in slot 1.
     */
    private final RelativeLayout mboundView0;
    private long mDirtyFlags = -1L;
    public ItemMediaGridBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemMediaGridBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[6]
            , (ProgressBar) bindings[4]
            , (View) bindings[7]
            , (ImageView) bindings[2]
            , (TextView) bindings[5]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is written here, cleared in executeBindings and read in hasPendingBindings,
        // always under this lock, so hasPendingBindings stays true until the scheduled rebind
        // runs.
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
            mDirtyFlags = 0;
        }
    }
}
