/*
 * Builds an AdBinding from an inflated ad layout. The public constructor has mapBindings collect
 * views into four slots using the id table below, and the private constructor casts each slot to
 * its type and passes it up. The layout binds no variables, so the dirty flag only records whether
 * a rebind is pending: invalidateAll sets it and schedules a rebind, and executeBindings clears
 * it.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import uk.hd.video.player.R;

public class AdBindingImpl extends AdBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {

        // Maps each view id to its slot in the array from mapBindings; slot 0, which is not listed
        // here, is the root container.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lyt_fragment, 1);
        sViewsWithIds.put(R.id.prg_loading, 2);
        sViewsWithIds.put(R.id.ad_view, 3);
    }

    /**
     * -1 has every bit set, so a new binding reports pending work until its first executeBindings
     * sets the flag to 0.
     */
    private long mDirtyFlags = -1;

    public AdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    private AdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 is the ad view, 1 the frame layout, 0 the root and 2 the progress bar. A slot
        // whose id is missing from the layout stays null, and a view of a different type fails the
        // cast here.
        super(bindingComponent, root, 0, (AdView) bindings[3], (FrameLayout) bindings[1], (RelativeLayout) bindings[0], (ProgressBar) bindings[2]);
        container.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and requests a rebind, so the first executeBindings clears it to 0.
        invalidateAll();
    }
}
