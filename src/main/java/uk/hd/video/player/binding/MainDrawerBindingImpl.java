/*
 * Builds a MainDrawerBinding from an inflated layout whose root drawer layout includes
 * app_bar_main, which in turn includes content_main, giving three nested bindings. mapBindings
 * fills three slots and creates the app bar binding in slot 1. invalidateAll, hasPendingBindings
 * and executeBindings each pass down to the app bar binding, which passes them on to its content
 * binding, so calls on this top binding cover all three.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import uk.hd.video.player.R;

public class MainDrawerBindingImpl extends MainDrawerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // The view in slot 0, the drawer root, includes app_bar_main, and that layout's binding
        // lands in slot 1; the navigation view is found by id and goes in slot 2.
        sIncludes.setIncludes(0, new String[] {"app_bar_main"}, new int[] {1}, new int[] {R.layout.app_bar_main});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nav_view, 2);
    }

    private long mDirtyFlags = -1;

    public MainDrawerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Clears this flag before running the app bar binding, which then runs its own content
        // binding.
        executeBindingsOn(this.appBarMain);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checks the child after this flag, and the child in turn checks the content binding, so
        // pending work anywhere in the chain returns true.
        if (this.appBarMain.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2;
        }
        // Invalidates the app bar binding, and through it the content binding, before requesting
        // this rebind, so the next executeBindings finds all three dirty.
        this.appBarMain.invalidateAll();
        requestRebind();
    }

    private MainDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order is the app bar binding from slot 1, the drawer root from slot 0 and the
        // navigation view from slot 2.
        super(bindingComponent, root, 1, (AppBarMainBinding) bindings[1], (DrawerLayout) bindings[0], (NavigationView) bindings[2]);
        drawerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
