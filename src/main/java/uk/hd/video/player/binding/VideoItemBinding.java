/*
 * Holds the views of one video list item as public final fields: an icon, a container, and the
 * title, subtitle, duration and date texts. The concrete subclass passes them in once. The
 * constructor takes two RelativeLayouts, a root layout first and the container third, so their
 * order must not be swapped.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class VideoItemBinding extends ViewDataBinding {

    public final ImageView icon;
    public final RelativeLayout container;
    public final TextView titleText, subtitleText, durationText, dateText;


    protected VideoItemBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rootLayout, ImageView icon,
                               RelativeLayout container, TextView titleText ,TextView subtitleText,
                               TextView durationText, TextView dateText ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon=icon;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.durationText = durationText;
        this.dateText = dateText;

    }
}
