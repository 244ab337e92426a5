/*
 * Holds the views of the ad layout as public final fields that callers use directly: the ad view,
 * its loading progress bar and the root container. The concrete subclass finds these views in an
 * inflated tree and passes them to the constructor once, and the fields never change afterward.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

/**
 * Binding class for Ad layout
 */
public abstract class AdBinding extends ViewDataBinding {

    public final AdView adView;
    public final ProgressBar progressBar;
    public final RelativeLayout container;

    protected AdBinding(Object _bindingComponent,
                        View _root,
                        int _localFieldCount,
                        AdView adView,
                        FrameLayout adViewLayout,
                        RelativeLayout container,
                        ProgressBar progressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adView = adView;
        this.container = container;
        this.progressBar = progressBar;
    }
}
