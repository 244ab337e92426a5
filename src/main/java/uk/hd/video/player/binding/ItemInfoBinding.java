/*
 * Subclasses find six views and pass them to the constructor in a fixed order: center view,
 * background image, launcher image, root container, version text and overlay. The fields are set
 * once there and never change.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for an info screen that exposes its root layout and version text. SplashBinding
 * extends it directly.
 */
public abstract class ItemInfoBinding extends ViewDataBinding {

    public final RelativeLayout container;
    public final TextView versionText;

    protected ItemInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              View center,
                              ImageView ivBackground,
                              ImageView ivLauncher, RelativeLayout container,
                              TextView versionText ,
                                     View vOverlay) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.versionText = versionText;
    }
}
