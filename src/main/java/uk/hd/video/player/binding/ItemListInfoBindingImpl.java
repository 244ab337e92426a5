/*
 * Wraps an inflated directory list header. The constructor collects its three views through
 * mapBindings, hands them to ItemListInfoBinding and marks the binding dirty. Because no
 * expressions are bound, executeBindings only clears the dirty flag, so a pending rebind changes
 * nothing visible.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;

/**
 * Binds the directory list header layout to the view fields of ItemListInfoBinding. Nothing is
 * bound by expression.
 */
public class ItemListInfoBindingImpl extends ItemListInfoBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // These are slots 1 and 2 of the bindings array. Slot 0 is the root, so the array from
        // mapBindings needs length 3.
        sViewsWithIds.put(R.id.tv_count, 1);
        sViewsWithIds.put(R.id.tv_size, 2);
    }
    private long mDirtyFlags = -1L;
    public ItemListInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemListInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        // Clears the layout tag the root carried for mapBindings, then setRootTag stores this
        // binding on the root for later lookup.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
