/*
 * Binds a list-item layout with four mapped views to MoreOptionsItemBinding. Ids map to slots 1 to
 * 4, mapBindings fills five slots including the root, and the private constructor casts them in
 * MoreOptionsItemBinding's parameter order. A single dirty bit, set by invalidateAll and cleared
 * by executeBindings, is the only state.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;

public class OptionItemBindingImpl extends MoreOptionsItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so the highest slot, 4, sets the array size of 5 passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lyt_content, 1);
        sViewsWithIds.put(R.id.iv_option, 2);
        sViewsWithIds.put(R.id.tv_timer, 3);
        sViewsWithIds.put(R.id.tv_option, 4);
    }
    private long mDirtyFlags = -1L;
    public OptionItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private OptionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order here is fixed by the parameters of MoreOptionsItemBinding, not by slot number.
        // The first argument is slot 2, the R.id.iv_option view, and slot 1 comes second as a
        // RelativeLayout.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        // Clears the root's plain tag before setRootTag links this binding to the root view.
        this.root.setTag(null);
        setRootTag(root);
        // Leaves bit 0 set and requests a rebind, so a fresh item reports pending bindings until
        // its first pass.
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
        // No bound values exist, so the pass only clears the flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
