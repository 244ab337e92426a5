/*
 * Exposes the swipe-to-refresh wrapper, the list inside it and the root container as public final
 * fields. They are assigned once in the constructor from views the concrete subclass finds.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Binding class for a swipe-to-refresh RecyclerView layout
 */
public abstract class RecyclerSwipeBinding extends ViewDataBinding {

    public final SwipeRefreshLayout swipeRefresh;
    public final RelativeLayout container;
    public final RecyclerView recyclerView;

    /**
     * The RelativeLayout argument becomes container. Arguments are stored as given with no checks,
     * so a null view ends up as a null field.
     */
    protected RecyclerSwipeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   SwipeRefreshLayout swipeRefresh, RelativeLayout relativeLayout,
                                   RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.swipeRefresh = swipeRefresh;
        this.container = relativeLayout;
        this.recyclerView = recyclerView;
    }
}
