package uk.hd.video.player.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the edit field dialog's views as public final fields, each set once by
 * DialogEditFieldBindingImpl. dialogContainer is the layout's root.
 */
public abstract class DialogEditFieldBinding extends ViewDataBinding {
    public final RelativeLayout dialogContainer;
    public final EditText editField;
    public final ImageView iconImage;
    public final Button negativeButton;
    public final Button positiveButton;
    public final TextView titleText;
    /**
     * Parameters are positional and must match the cast order in DialogEditFieldBindingImpl.
     */
    protected DialogEditFieldBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout dialogContainer
        , EditText editField
        , ImageView iconImage
        , Button negativeButton
        , Button positiveButton
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dialogContainer = dialogContainer;
        this.editField = editField;
        this.iconImage = iconImage;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
        this.titleText = titleText;
    }
}
