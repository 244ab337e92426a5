/*
 * Holds final references to nine views of the timer dialog layout for callers to use as fields.
 * TimerDialogBindingImpl casts the slots of its bindings array and passes eleven views to the
 * protected constructor by position. lytTimer and lytTop are among those arguments, but no field
 * keeps them.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.ui.customViews.CircularSeekBar;

public abstract class TimerDialogBinding extends ViewDataBinding {
    public final Button btnCancel;
    public final Button btnSet;
    public final Button btnTurnOff;
    public final ImageView ivIcon;
    public final RelativeLayout root;
    /**
     * The app's own CircularSeekBar, taken from slot 5, R.id.sb_timer, of TimerDialogBindingImpl's
     * array.
     */
    public final CircularSeekBar sbTimer;
    public final TextView tvMessage;
    public final TextView tvTimer;
    public final TextView tvTitle;
    /**
     * Parameters are matched by position with the casts in TimerDialogBindingImpl. For example,
     * btnCancel receives bindings[8], the R.id.btn_cancel view, and btnSet receives bindings[10].
     * The three Button parameters share a type, so swapping them still compiles but mislabels the
     * buttons.
     */
    protected TimerDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnCancel
        , Button btnSet
        , Button btnTurnOff
        , ImageView ivIcon
        , RelativeLayout root
        , RelativeLayout lytTimer
        , LinearLayout lytTop
        , CircularSeekBar sbTimer
        , TextView tvMessage
        , TextView tvTimer
        , TextView tvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnSet = btnSet;
        this.btnTurnOff = btnTurnOff;
        this.ivIcon = ivIcon;
        this.root = root;
        this.sbTimer = sbTimer;
        this.tvMessage = tvMessage;
        this.tvTimer = tvTimer;
        this.tvTitle = tvTitle;
    }
}
