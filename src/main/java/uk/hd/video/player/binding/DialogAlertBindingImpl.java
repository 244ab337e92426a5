/*
 * mapBindings fills six slots from the inflated dialog: slot 0 with the root, and slots 1 to 5
 * with the views whose ids sViewsWithIds lists. The private constructor hands them to
 * DialogAlertBinding in that class's field order, not slot order. The dirty flags only mark a
 * pending rebind.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;

/**
 * Binds the alert dialog layout to the view fields of DialogAlertBinding. Nothing is bound by
 * expression.
 */
public class DialogAlertBindingImpl extends DialogAlertBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_icon, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.tv_message, 3);
        sViewsWithIds.put(R.id.btn_negative, 4);
        sViewsWithIds.put(R.id.btn_positive, 5);
    }
    private long mDirtyFlags = -1L;
    public DialogAlertBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 is the root plus the five mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DialogAlertBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order and argument order differ: messageText takes slot 3 (tv_message) and
        // titleText slot 2 (tv_title); both are TextViews, so swapping these indexes would compile
        // and silently bind the wrong views.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (ImageView) bindings[1]
            , (TextView) bindings[3]
            , (Button) bindings[4]
            , (Button) bindings[5]
            , (TextView) bindings[2]
            );
        // setRootTag stores this binding on the root after its marker tag is cleared.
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
