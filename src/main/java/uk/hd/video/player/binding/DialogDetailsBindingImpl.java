/*
 * mapBindings fills five slots, slot 0 with the dialog's root and slots 1 to 4 from the id table,
 * and the private constructor passes them to DialogDetailsBinding in its parameter order. Nothing
 * is observed, so the dirty flags only say whether a rebind is pending.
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

/**
 * Binds the details dialog layout to the view fields of DialogDetailsBinding. Nothing is bound by
 * expression.
 */
public class DialogDetailsBindingImpl extends DialogDetailsBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_icon, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.lyt_details, 3);
        sViewsWithIds.put(R.id.btn_positive, 4);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll resets it to 0x1.
     */
    private long mDirtyFlags = -1L;
    public DialogDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 5 is the root plus the four ids; adding an id needs a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // detailsContainer comes first among the arguments but is lyt_details in slot 3, and
        // dialogContainer, the root, is slot 0; each index must match its id's entry above.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[3]
            , (RelativeLayout) bindings[0]
            , (ImageView) bindings[1]
            , (Button) bindings[4]
            , (TextView) bindings[2]
            );
        this.dialogContainer.setTag(null);
        setRootTag(root);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings(){
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
