package uk.hd.video.player.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the alert dialog's views as public final fields, each set once by DialogAlertBindingImpl.
 * dialogContainer is the layout's root.
 */
public abstract class DialogAlertBinding extends ViewDataBinding {
    public final RelativeLayout dialogContainer;
    public final ImageView iconImage;
    public final TextView messageText;
    public final Button negativeButton;
    public final Button positiveButton;
    public final TextView titleText;
    /**
     * Parameters are positional and must match the cast order in DialogAlertBindingImpl.
     */
    protected DialogAlertBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout dialogContainer
        , ImageView iconImage
        , TextView messageText
        , Button negativeButton
        , Button positiveButton
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dialogContainer = dialogContainer;
        this.iconImage = iconImage;
        this.messageText = messageText;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
        this.titleText = titleText;
    }
}
