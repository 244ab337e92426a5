/*
 * Binds a dialog layout with eleven mapped views to RateDialogBinding. The static table gives ids
 * slots 1 to 11, and mapBindings fills twelve slots with slot 0 as the root. The private
 * constructor casts the slots to Button, ImageView, LinearLayout, RelativeLayout or TextView in
 * the superclass's parameter order. Rebinds are tracked by one dirty bit that executeBindings
 * clears without updating views.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;

public class RateDialogBindingImpl extends RateDialogBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // The five star images take consecutive slots 3 to 7, and the three buttons take 9 to 11.
        // Adding an id means giving it slot 12, raising the size passed to mapBindings to 13, and
        // adding a cast below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.lyt_star, 2);
        sViewsWithIds.put(R.id.iv_star_1, 3);
        sViewsWithIds.put(R.id.iv_star_2, 4);
        sViewsWithIds.put(R.id.iv_star_3, 5);
        sViewsWithIds.put(R.id.iv_star_4, 6);
        sViewsWithIds.put(R.id.iv_star_5, 7);
        sViewsWithIds.put(R.id.tv_message, 8);
        sViewsWithIds.put(R.id.btn_never, 9);
        sViewsWithIds.put(R.id.btn_later, 10);
        sViewsWithIds.put(R.id.btn_rate, 11);
    }
    private long mDirtyFlags = -1L;
    public RateDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 is one more than the highest slot, 11, so every mapped id has a place in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private RateDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow RateDialogBinding's parameter order, not slot order. The first is slot
        // 10, the R.id.btn_later view, then slot 9 for btn_never and slot 11 for btn_rate. If a
        // view's class differs from its cast, construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (Button) bindings[10]
            , (Button) bindings[9]
            , (Button) bindings[11]
            , (ImageView) bindings[3]
            , (ImageView) bindings[4]
            , (ImageView) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (RelativeLayout) bindings[0]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[8]
            , (TextView) bindings[1]
            );
        // Clears the root's plain tag, then setRootTag attaches this binding to the root view.
        this.root.setTag(null);
        setRootTag(root);
        // Sets bit 0 and requests a rebind, so the dialog's binding reports pending work until
        // executeBindings runs.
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
            // True only between invalidateAll and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings(){
        synchronized(this) {
            // No values are bound, so the only work is resetting the flag.
            mDirtyFlags = 0;
        }
    }
}
