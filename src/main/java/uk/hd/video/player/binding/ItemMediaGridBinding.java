package uk.hd.video.player.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the media grid cell's views as public final fields, each set once by ItemMediaGridBindingImpl.
 * container sits inside the root so that it can take RelativeLayout.LayoutParams.
 */
public abstract class ItemMediaGridBinding extends ViewDataBinding {
    public final RelativeLayout container;
    public final TextView durationText;
    public final TextView infoText;
    public final ProgressBar progress;
    public final View selectedOverlay;
    public final ImageView thumbnail;
    public final TextView titleText;
    /**
     * Parameters are positional and must match the cast order in ItemMediaGridBindingImpl.
     */
    protected ItemMediaGridBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout container
        , TextView durationText
        , TextView infoText
        , ProgressBar progress
        , View selectedOverlay
        , ImageView thumbnail
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.durationText = durationText;
        this.infoText = infoText;
        this.progress = progress;
        this.selectedOverlay = selectedOverlay;
        this.thumbnail = thumbnail;
        this.titleText = titleText;
    }
}
