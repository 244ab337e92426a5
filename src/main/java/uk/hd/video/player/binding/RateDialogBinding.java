package uk.hd.video.player.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the rate dialog's views as public final fields, each set once by RateDialogBindingImpl.
 * The buttons are kept by role: primary is "later" (no action), secondary is "rate" (opens the
 * store) and tertiary is "never" (stops asking).
 */
public abstract class RateDialogBinding extends ViewDataBinding {
    public final Button btnPrimary;
    public final Button btnSecondary;
    public final Button btnTertiary;
    public final ImageView ivStar1;
    public final ImageView ivStar2;
    public final ImageView ivStar3;
    public final ImageView ivStar4;
    public final ImageView ivStar5;
    public final RelativeLayout root;
    public final TextView tvMessage;
    public final TextView tvTitle;
    /**
     * Parameters are positional and must match the cast order in RateDialogBindingImpl: the
     * buttons arrive as later, never, rate. lytStar is accepted but not kept as a field.
     */
    protected RateDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnLater
        , Button btnNever
        , Button btnRate
        , ImageView ivStar1
        , ImageView ivStar2
        , ImageView ivStar3
        , ImageView ivStar4
        , ImageView ivStar5
        , RelativeLayout root
        , LinearLayout lytStar
        , TextView tvMessage
        , TextView tvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnPrimary = btnLater;
        this.btnSecondary = btnRate;
        this.btnTertiary = btnNever;
        this.ivStar1 = ivStar1;
        this.ivStar2 = ivStar2;
        this.ivStar3 = ivStar3;
        this.ivStar4 = ivStar4;
        this.ivStar5 = ivStar5;
        this.root = root;
        this.tvMessage = tvMessage;
        this.tvTitle = tvTitle;
    }
}
