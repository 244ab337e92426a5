/*
 * Stores the list, the no-results layout, its icon and the root container as public final fields.
 * They are set once in the constructor from views found by the concrete subclass.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding class for a RecyclerView layout with a "no results" view
 */
public abstract class EmptyResultsBinding extends ViewDataBinding {

    public final ImageView noResultsIcon;
    public final RelativeLayout noResultsLayout, container;
    public final RecyclerView recyclerView;

    /**
     * The text view parameters come long before short, the reverse of their slot order in the
     * subclass, so arguments must be passed in exactly this declared order.
     */
    protected EmptyResultsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  ImageView imageView, RelativeLayout relativeLayout,
                                  RelativeLayout container,
                                  RecyclerView recyclerView, TextView tv_info_long, TextView tv_info_short) {
        super(_bindingComponent, _root, _localFieldCount);
        this.noResultsIcon = imageView;
        this.noResultsLayout = relativeLayout;
        this.container = container;
        this.recyclerView = recyclerView;
    }
}
