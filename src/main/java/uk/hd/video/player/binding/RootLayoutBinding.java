/*
 * Exposes one RelativeLayout as a public final field, set once by the concrete subclass, which
 * passes in the layout's root view.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class RootLayoutBinding extends ViewDataBinding {

    public final RelativeLayout container;


    protected RootLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                RelativeLayout container
                                ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
    }
}
