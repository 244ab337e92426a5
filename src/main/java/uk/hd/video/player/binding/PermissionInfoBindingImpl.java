/*
 * Builds a PermissionInfoBinding: mapBindings collects five slots from the inflated layout using
 * the id table, and the private constructor casts the slots and passes them up in the parent's
 * parameter order. Nothing is bound to variables, so the dirty flag only marks a pending rebind.
 * invalidateAll sets it to 1 and schedules executeBindings, which sets it back to 0.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;

public class PermissionInfoBindingImpl extends PermissionInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The icon, short text, long text and button take slots 1 to 4, and slot 0 is the root,
        // for the five slots passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_info, 1);
        sViewsWithIds.put(R.id.tv_info_short, 2);
        sViewsWithIds.put(R.id.tv_info_long, 3);
        sViewsWithIds.put(R.id.btn_ask_permission, 4);
    }

    /**
     * -1 marks the binding as pending from the start, before the constructor's invalidateAll sets
     * the flag to 1.
     */
    private long mDirtyFlags = -1;

    public PermissionInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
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
        requestRebind();
    }

    private PermissionInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order is button 4, icon 1, root 0, then long text 3 before short text 2, matching
        // the parent's parameter order rather than the slot order.
        super(bindingComponent, root, 0, (android.widget.Button) bindings[4], (android.widget.ImageView) bindings[1], (android.widget.RelativeLayout) bindings[0], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[2]);
        container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
