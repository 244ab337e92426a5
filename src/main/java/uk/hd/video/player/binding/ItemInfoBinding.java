package uk.hd.video.player.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for an info screen that exposes its root layout and title text. SplashBinding
 * extends it directly.
 */
public abstract class ItemInfoBinding extends ViewDataBinding {

    public final RelativeLayout container;
    public final TextView title;

    protected ItemInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              View view,
                              ImageView ivBackground,
                              ImageView ivLauncher, RelativeLayout relativeLayout,
                              TextView textView ,
                                     View vOverlay) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = relativeLayout;
        this.title = textView;
    }
}
