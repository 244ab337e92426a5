package uk.hd.video.player.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Binding with a single field, the layout root, taken from slot 0.
 */
public abstract class ContainerBinding2 extends ViewDataBinding {
    public final RelativeLayout root;
    protected ContainerBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout root
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
    }
}
