package uk.hd.video.player.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the details dialog's views as public final fields, each set once by DialogDetailsBindingImpl.
 * dialogContainer is the layout's root; the key/value rows are added to detailsContainer.
 */
public abstract class DialogDetailsBinding extends ViewDataBinding {
    public final LinearLayout detailsContainer;
    public final RelativeLayout dialogContainer;
    public final ImageView iconImage;
    public final Button positiveButton;
    public final TextView titleText;
    /**
     * Parameters are positional and must match the cast order in DialogDetailsBindingImpl.
     */
    protected DialogDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout detailsContainer
        , RelativeLayout dialogContainer
        , ImageView iconImage
        , Button positiveButton
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.detailsContainer = detailsContainer;
        this.dialogContainer = dialogContainer;
        this.iconImage = iconImage;
        this.positiveButton = positiveButton;
        this.titleText = titleText;
    }
}
