/*
 * Holds a single view reference, root, for a binding whose subclass AboutContainerBindingImpl
 * supplies the RelativeLayout found at slot 0 of its bindings array.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class AboutContainerBinding extends ViewDataBinding {
    public final RelativeLayout root;
    protected AboutContainerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout root
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
    }
}
