package uk.hd.video.player.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the media list row's views as public final fields, each set once by ItemMediaListBindingImpl.
 * container sits inside the root so that it can take RelativeLayout.LayoutParams.
 */
public abstract class ItemMediaListBinding extends ViewDataBinding {
    public final RelativeLayout container;
    public final TextView durationText;
    public final TextView infoText;
    public final ProgressBar progress;
    public final TextView sizeText;
    public final ImageView thumbnail;
    public final TextView titleText;
    /**
     * Parameters are positional and must match the cast order in ItemMediaListBindingImpl.
     */
    protected ItemMediaListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout container
        , TextView durationText
        , TextView infoText
        , ProgressBar progress
        , TextView sizeText
        , ImageView thumbnail
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.durationText = durationText;
        this.infoText = infoText;
        this.progress = progress;
        this.sizeText = sizeText;
        this.thumbnail = thumbnail;
        this.titleText = titleText;
    }
}
