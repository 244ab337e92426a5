/*
 * Binds a layout whose only mapped view is its root. The public constructor has mapBindings build
 * a one-slot array, and the private one hands slot 0 to AboutContainerBinding. A single dirty bit
 * then drives a rebind cycle that updates no view.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AboutContainerBindingImpl extends AboutContainerBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null means no view ids are mapped, so the array of size 1 can only hold the root at slot 0.
     */
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts with every bit set; the constructor's invalidateAll call narrows it to bit 0, the
     * only bit any method here sets.
     */
    private long mDirtyFlags = -1L;
    public AboutContainerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private AboutContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            );
        // Clears the root's plain tag once mapBindings is done with it; setRootTag then attaches
        // this binding to the root view.
        this.root.setTag(null);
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
        // No values are bound, so a rebind pass only clears the dirty bit.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
