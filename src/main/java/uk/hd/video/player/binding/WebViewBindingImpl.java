/*
 * Builds a WebViewBinding from an inflated layout: mapBindings fills two slots, the root container
 * and the web view found by id, and the private constructor casts them and passes them up. No
 * variables are bound, so the dirty flag only marks a pending rebind. It starts at -1, becomes 1
 * in invalidateAll and drops to 0 when executeBindings runs.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;

public class WebViewBindingImpl extends WebViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The web view takes slot 1 and the root slot 0, matching the count 2 given to
        // mapBindings. If the layout lacks this id, the webView field is null.
        sViewsWithIds.put(R.id.webView, 1);
    }

    private long mDirtyFlags = -1;

    public WebViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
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

    private WebViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RelativeLayout) bindings[0], (WebView) bindings[1]);
        // Clears the marker tag on the root; setRootTag then attaches this binding to it, and
        // invalidateAll schedules the first rebind.
        container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
