/*
 * Holds the views of a permission prompt as public final fields: a button, an icon, the root
 * container, and a short and a long text. The concrete subclass passes them in once, at
 * construction.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class PermissionInfoBinding extends ViewDataBinding {

    public final Button button;
    public final ImageView icon;
    public final RelativeLayout container;
    public final TextView longInfo,shortInfo;


    /**
     * The long text comes before the short one in the parameters, so swapping the two arguments
     * would silently exchange the texts.
     */
    protected PermissionInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    Button button, ImageView imageView, RelativeLayout relativeLayout,
                                    TextView textViewLong, TextView textViewShort) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.icon = imageView;
        this.container = relativeLayout;
        this.shortInfo = textViewShort;
        this.longInfo = textViewLong;

    }
}
