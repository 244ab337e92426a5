package uk.hd.video.player.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the media queue dialog's views as public final fields, each set once by
 * DialogMediaQueueBinding. root is the layout's root.
 */
public abstract class MediaQueueDialogBinding extends ViewDataBinding {
    public final ImageView ivIcon;
    public final RelativeLayout root;
    public final RecyclerView rvQueue;
    public final TextView tvTitle;
    /**
     * Parameters are positional and must match the cast order in DialogMediaQueueBinding.
     */
    protected MediaQueueDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivIcon
        , RelativeLayout root
        , RecyclerView rvQueue
        , TextView tvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivIcon = ivIcon;
        this.root = root;
        this.rvQueue = rvQueue;
        this.tvTitle = tvTitle;
    }
}
