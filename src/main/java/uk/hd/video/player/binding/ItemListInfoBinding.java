package uk.hd.video.player.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the directory list header's views as public final fields, each set once by
 * ItemListInfoBindingImpl. container is the layout's root.
 */
public abstract class ItemListInfoBinding extends ViewDataBinding {
    public final RelativeLayout container;
    public final TextView countText;
    public final TextView sizeText;
    /**
     * Parameters are positional and must match the cast order in ItemListInfoBindingImpl.
     */
    protected ItemListInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout container
        , TextView countText
        , TextView sizeText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.countText = countText;
        this.sizeText = sizeText;
    }
}
