/*
 * Exposes the toolbar and the binding of the included content layout, typed as AdBinding, as
 * public final fields.
 */
package uk.hd.video.player.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Binding class for the app bar layout
 */
public abstract class AppBarMainBinding extends ViewDataBinding {

    public final AdBinding contentMain;
    public final Toolbar toolbar;

    protected AppBarMainBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBar, AdBinding ad, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentMain = ad;
        // Links the included binding to this one, so its rebind requests go through this binding
        // instead of being scheduled on their own.
        setContainedBinding(this.contentMain);
        this.toolbar = toolbar;
    }
}
