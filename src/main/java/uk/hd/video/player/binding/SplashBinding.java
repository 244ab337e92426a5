/*
 * Binds the splash layout by extending ItemInfoBinding directly, with no separate abstract base.
 * mapBindings collects six slots from the inflated root using the id table, and the private
 * constructor passes them to ItemInfoBinding in its fixed order. The layout binds no variables, so
 * the dirty flag only tracks a pending rebind: invalidateAll sets it and executeBindings clears
 * it.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;

public class SplashBinding extends ItemInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The background, overlay, launcher, center view and version text take slots 1 to 5, and
        // slot 0 is the root, six slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_background, 1);
        sViewsWithIds.put(R.id.v_overlay, 2);
        sViewsWithIds.put(R.id.iv_launcher, 3);
        sViewsWithIds.put(R.id.center, 4);
        sViewsWithIds.put(R.id.tv_version, 5);
    }

    private long mDirtyFlags = -1;

    public SplashBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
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
        requestRebind();
    }

    private SplashBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to fit the parent's parameters: center 4, background 1, launcher 3,
        // root 0, version text 5, overlay 2. The center and overlay are cast only to View, so any
        // view type is accepted there.
        super(bindingComponent, root, 0, (View) bindings[4], (ImageView) bindings[1], (ImageView) bindings[3], (RelativeLayout) bindings[0], (TextView) bindings[5], (View) bindings[2]);
        // Clears the marker tag on the root before setRootTag attaches this binding to it.
        container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
