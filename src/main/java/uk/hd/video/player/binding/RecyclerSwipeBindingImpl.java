/*
 * Builds a RecyclerSwipeBinding from an inflated layout. mapBindings collects three slots (root,
 * swipe layout and list) using the id table, and the private constructor casts them and passes
 * them up. The dirty flag only records whether a rebind is pending: invalidateAll sets it to 1 and
 * requests one, and executeBindings clears it.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import uk.hd.video.player.R;

public class RecyclerSwipeBindingImpl extends RecyclerSwipeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // container_swipe is slot 1 and rv_content slot 2, with the root in slot 0, matching the
        // count 3 given to mapBindings. An id missing from the layout leaves its slot null.
        sViewsWithIds.put(R.id.container_swipe, 1);
        sViewsWithIds.put(R.id.rv_content, 2);
    }

    private long mDirtyFlags = -1;

    public RecyclerSwipeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial -1, means a rebind is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    private RecyclerSwipeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The swipe layout comes from slot 1, the root from slot 0 and the list from slot 2, in
        // the parent's parameter order.
        super(bindingComponent, root, 0, (SwipeRefreshLayout) bindings[1], (RelativeLayout) bindings[0], (RecyclerView) bindings[2]);
        container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
