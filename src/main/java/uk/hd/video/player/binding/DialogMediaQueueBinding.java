/*
 * Hands the four slots that mapBindings reads from the queue dialog to MediaQueueDialogBinding,
 * slot 0 being the root and slots 1 to 3 the views keyed in sViewsWithIds. Construction ends with
 * invalidateAll, so one rebind is scheduled at once; executeBindings then only clears the pending
 * flag.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import uk.hd.video.player.R;

/**
 * Binds the media queue dialog layout to the view fields of MediaQueueDialogBinding. Nothing is
 * bound by expression.
 */
public class DialogMediaQueueBinding extends MediaQueueDialogBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_icon, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.rv_queue, 3);
    }
    private long mDirtyFlags = -1L;
    public DialogMediaQueueBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogMediaQueueBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the icon (slot 1) before the root (slot 0), then the list (slot 3)
        // and the title (slot 2); the indexes must keep matching the id table.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (RelativeLayout) bindings[0]
            , (RecyclerView) bindings[3]
            , (TextView) bindings[2]
            );
        // this.root is the inherited field, not the View parameter of the same name.
        this.root.setTag(null);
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
