/*
 * Builds a PlayerSurfaceBinding: mapBindings gathers five slots from the inflated layout by id,
 * and the private constructor casts each slot to its view type and passes it up. With no variables
 * bound, the dirty flag only marks a pending rebind: invalidateAll sets it and executeBindings
 * clears it.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;
import uk.hd.video.player.ui.customViews.ResizeableTextureView;

public class PlayerSurfaceBindingImpl extends PlayerSurfaceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1, listed as lyt_surface_container, is cast to FrameLayout and stored as
        // videoFrame. The field named surfaceContainer is the root view in slot 0.
        sViewsWithIds.put(R.id.lyt_surface_container, 1);
        sViewsWithIds.put(R.id.txv_video, 2);
        sViewsWithIds.put(R.id.iv_album_art, 3);
        sViewsWithIds.put(R.id.prg_media_load, 4);
    }

    private long mDirtyFlags = -1;

    public PlayerSurfaceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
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

    private PlayerSurfaceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order is album art 3, root 0, frame 1, progress bar 4, texture view 2. A view whose
        // class differs from its cast, for example a slot 2 that is not a ResizeableTextureView,
        // throws here.
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[3], (android.widget.RelativeLayout) bindings[0], (android.widget.FrameLayout) bindings[1], (android.widget.ProgressBar) bindings[4], (ResizeableTextureView) bindings[2]);
        // Clears the marker tag on the root; setRootTag then attaches this binding to it.
        surfaceContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
