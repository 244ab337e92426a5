/*
 * Holds final references to 35 views of the controller layout, so callers reach them as fields
 * rather than by id lookup. ControllerBindingImpl casts each slot of its bindings array and passes
 * the views to the protected constructor. The constructor stores each one once, and the fields
 * never change afterwards.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.ui.customViews.TouchableRecyclerView;
import uk.hd.video.player.ui.customViews.VerticalProgressBar;

public abstract class ControllerBinding extends ViewDataBinding {
    /**
     * ibnBack, for example, receives slot 8 of ControllerBindingImpl's bindings array, which is
     * the view registered there under R.id.ibn_back.
     */
    public final ImageButton ibnBack;
    public final ImageButton ibnBackward;
    public final ImageButton ibnForward;
    public final ImageButton ibnLock;
    public final ImageButton ibnMediaQueue;
    public final ImageButton ibnMenu;
    /**
     * This field is typed ImageView rather than ImageButton to match the cast
     * ControllerBindingImpl applies to slot 20. The two types must agree, or the constructor call
     * fails to compile or throws ClassCastException.
     */
    public final ImageView ibnMoreOptions;
    public final ImageButton ibnNext;
    public final ImageButton ibnPlayPause;
    public final ImageButton ibnPrevious;
    public final ImageView ivVolumeBrightness;
    public final RelativeLayout lytBottom;
    public final LinearLayout lytControls;
    public final CoordinatorLayout lytCoordinator;
    public final RelativeLayout lytMoreOptions;
    /**
     * root comes from slot 0, which mapBindings reserves for the layout's top view, so that view
     * must be a RelativeLayout for the cast to succeed.
     */
    public final RelativeLayout root;
    public final FrameLayout lytPrgBrightness;
    public final FrameLayout lytPrgVolume;
    public final RelativeLayout lytTop;
    public final LinearLayout lytVideoProgress;
    public final RelativeLayout lytVolumeBrightness;
    /**
     * These are this app's own view classes, so the views at slots 15 and 13 must be instances of
     * VerticalProgressBar for the casts in ControllerBindingImpl to pass.
     */
    public final VerticalProgressBar prgBrightness;
    public final VerticalProgressBar prgVolume;
    /**
     * This is slot 21, R.id.rv_options, cast to the app's TouchableRecyclerView.
     */
    public final TouchableRecyclerView rvOptions;
    public final SeekBar seekBar;
    public final TextView tvCurrentTime;
    public final TextView tvEndTime;
    public final TextView tvInfo;
    public final TextView tvPercentage;
    public final TextView tvTitle;
    /**
     * The four SystemUiMargin views and vNightMode are plain View references. vLeftSystemUiMargin,
     * for example, comes from slot 1, the first id placed in ControllerBindingImpl's table.
     */
    public final View vBottomSystemUiMargin;
    public final View vLeftSystemUiMargin;
    public final View vNightMode;
    public final View vRightSystemUiMargin;
    public final View vTopSystemUiMargin;
    /**
     * Arguments are matched purely by position, so this order must track the casts in
     * ControllerBindingImpl exactly. Swapping two parameters of the same type still compiles but
     * wires the wrong view into a field. _localFieldCount tells ViewDataBinding how many observed
     * fields to track, and the subclass passes 0.
     */
    protected ControllerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageButton ibnBack
        , ImageButton ibnBackward
        , ImageButton ibnForward
        , ImageButton ibnLock
        , ImageButton ibnMediaQueue
        , ImageButton ibnMenu
        , ImageView ibnMoreOptions
        , ImageButton ibnNext
        , ImageButton ibnPlayPause
        , ImageButton ibnPrevious
        , ImageView ivVolumeBrightness
        , RelativeLayout lytBottom
        , RelativeLayout lytController
        , LinearLayout lytControls
        , CoordinatorLayout lytCoordinator
        , RelativeLayout lytMoreOptions
        , RelativeLayout root
        , FrameLayout lytPrgBrightness
        , FrameLayout lytPrgVolume
        , RelativeLayout lytTop
        , RelativeLayout lytTopContent
        , LinearLayout lytVideoProgress
        , RelativeLayout lytVolumeBrightness
        , VerticalProgressBar prgBrightness
        , VerticalProgressBar prgVolume
        , TouchableRecyclerView rvOptions
        , SeekBar seekBar
        , TextView tvCurrentTime
        , TextView tvEndTime
        , TextView tvInfo
        , TextView tvPercentage
        , TextView tvTitle
        , View vBottomSystemUiMargin
        , View vLeftSystemUiMargin
        , View vNightMode
        , View vRightSystemUiMargin
        , View vTopSystemUiMargin
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ibnBack = ibnBack;
        this.ibnBackward = ibnBackward;
        this.ibnForward = ibnForward;
        this.ibnLock = ibnLock;
        this.ibnMediaQueue = ibnMediaQueue;
        this.ibnMenu = ibnMenu;
        this.ibnMoreOptions = ibnMoreOptions;
        this.ibnNext = ibnNext;
        this.ibnPlayPause = ibnPlayPause;
        this.ibnPrevious = ibnPrevious;
        this.ivVolumeBrightness = ivVolumeBrightness;
        this.lytBottom = lytBottom;
        this.lytControls = lytControls;
        this.lytCoordinator = lytCoordinator;
        this.lytMoreOptions = lytMoreOptions;
        this.root = root;
        this.lytPrgBrightness = lytPrgBrightness;
        this.lytPrgVolume = lytPrgVolume;
        this.lytTop = lytTop;
        this.lytVideoProgress = lytVideoProgress;
        this.lytVolumeBrightness = lytVolumeBrightness;
        this.prgBrightness = prgBrightness;
        this.prgVolume = prgVolume;
        this.rvOptions = rvOptions;
        this.seekBar = seekBar;
        this.tvCurrentTime = tvCurrentTime;
        this.tvEndTime = tvEndTime;
        this.tvInfo = tvInfo;
        this.tvPercentage = tvPercentage;
        this.tvTitle = tvTitle;
        this.vBottomSystemUiMargin = vBottomSystemUiMargin;
        this.vLeftSystemUiMargin = vLeftSystemUiMargin;
        this.vNightMode = vNightMode;
        this.vRightSystemUiMargin = vRightSystemUiMargin;
        this.vTopSystemUiMargin = vTopSystemUiMargin;
    }
}
