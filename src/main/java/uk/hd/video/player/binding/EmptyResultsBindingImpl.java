/*
 * Builds an EmptyResultsBinding from a layout that holds a list and a no-results panel.
 * mapBindings collects six slots using the id table, and the private constructor casts each slot
 * to its view type and passes it up. No variables are bound, so the dirty flag only signals a
 * pending rebind: invalidateAll sets it and executeBindings clears it.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import uk.hd.video.player.R;

public class EmptyResultsBindingImpl extends EmptyResultsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 5 are found by id and the root sits in slot 0, which gives the six slots
        // passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_content, 1);
        sViewsWithIds.put(R.id.lyt_no_results_found, 2);
        sViewsWithIds.put(R.id.iv_no_results, 3);
        sViewsWithIds.put(R.id.tv_info_short, 4);
        sViewsWithIds.put(R.id.tv_info_long, 5);
    }

    /**
     * -1 has every bit set, so hasPendingBindings is true from construction until executeBindings
     * runs.
     */
    private long mDirtyFlags = -1;

    public EmptyResultsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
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
        // requestRebind schedules executeBindings rather than running it at once, so the flag
        // stays 1 until then.
        requestRebind();
    }

    private EmptyResultsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent's parameters, not the slots: icon 3, panel 2, root 0,
        // list 1, then long text 5 and short text 4.
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[3], (android.widget.RelativeLayout) bindings[2], (android.widget.RelativeLayout) bindings[0], (RecyclerView) bindings[1], (TextView) bindings[5], (TextView) bindings[4]);
        container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
