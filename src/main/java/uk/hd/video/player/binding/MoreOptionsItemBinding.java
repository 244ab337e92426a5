package uk.hd.video.player.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the option item's views as public final fields, each set once by OptionItemBindingImpl.
 */
public abstract class MoreOptionsItemBinding extends ViewDataBinding {
    public final ImageView optionIcon;
    public final TextView optionLabel;
    public final RelativeLayout root;
    public final TextView timerText;
    /**
     * Parameters are positional and must match the cast order in OptionItemBindingImpl. lytContent
     * is accepted but not kept as a field.
     */
    protected MoreOptionsItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivOption
        , RelativeLayout lytContent
        , RelativeLayout root
        , TextView tvOption
        , TextView tvTimer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.optionIcon = ivOption;
        this.optionLabel = tvOption;
        this.root = root;
        this.timerText = tvTimer;
    }
}
