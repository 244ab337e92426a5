/*
 * Builds an AppBarMainBinding from an inflated layout whose root coordinator layout includes the
 * content_main layout. mapBindings fills four slots and creates the included AdBinding in slot 1,
 * and the private constructor passes the slots to the parent. Invalidation, pending checks and
 * execution each cascade from this binding into the included one, so the pair acts as one unit.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

import uk.hd.video.player.R;

public class AppBarMainBindingImpl extends AppBarMainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The four slots match the count given to mapBindings. The include entry says the view in
        // slot 0 holds content_main, whose binding goes into slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[] {"content_main"}, new int[] {1}, new int[] {R.layout.content_main});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
    }

    private long mDirtyFlags = -1;

    @NonNull
    private final CoordinatorLayout coordinatorLayout;

    public AppBarMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Clears this flag first and then runs the included binding, so one executeBindings on the
        // parent also settles the child.
        executeBindingsOn(this.contentMain);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here even when this flag is 0.
        if (this.contentMain.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 2 sets a different bit than the 1 used by bindings without includes;
            // hasPendingBindings only tests for nonzero, so any value marks work as pending.
            mDirtyFlags = 2;
        }
        this.contentMain.invalidateAll();
        requestRebind();
    }

    private AppBarMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (AppBarLayout) bindings[2], (AdBinding) bindings[1], (Toolbar) bindings[3]);
        // The root coordinator layout in slot 0 is not passed to the parent, so it is held here,
        // where its tag is cleared.
        coordinatorLayout = (CoordinatorLayout) bindings[0];
        coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
