/*
 * Holds final references to 26 views of the video player layout, including the SurfaceView used as
 * svVideo, so callers reach them as fields. VideoPlayerBindingImpl casts the slots of its bindings
 * array and passes 33 views to the protected constructor by position. The constructor keeps 26 of
 * them in fields. The remaining arguments, such as ivSeek, lytControls and prgMediaLoad, are
 * accepted in order but not stored.
 */
package uk.hd.video.player.binding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class VideoPlayerBinding extends ViewDataBinding {
    /**
     * ibnBackward, for example, receives bindings[16], the R.id.ibn_backward view, which is the
     * first cast in VideoPlayerBindingImpl's constructor call.
     */
    public final ImageButton ibnBackward;
    public final ImageButton ibnClose;
    public final ImageButton ibnForward;
    public final ImageButton ibnFullScreen;
    public final ImageButton ibnNext;
    public final ImageButton ibnPlayPause;
    public final ImageButton ibnPrevious;
    /**
     * These four ImageView fields come from slots 21, 25, 24 and 22. That is the order of the
     * casts, not the order of the slot numbers.
     */
    public final ImageView ivBackgroundPlay;
    public final ImageView ivMute;
    public final ImageView ivNightMode;
    public final ImageView ivRepeatMode;
    public final RelativeLayout lytBottom;
    public final RelativeLayout lytGuideline;
    public final LinearLayout lytOptionLeft;
    public final LinearLayout lytOptionRight;
    /**
     * root is slot 0, the layout's top view, and it must be a RelativeLayout.
     */
    public final RelativeLayout root;
    public final RelativeLayout lytPopupControls;
    public final RelativeLayout lytTop;
    public final LinearLayout lytVideoProgress;
    public final SeekBar seekBar;
    /**
     * A SurfaceView taken from slot 1, R.id.sv_video, the first id in VideoPlayerBindingImpl's
     * table.
     */
    public final SurfaceView svVideo;
    public final TextView tvCurrentTime;
    public final TextView tvEndTime;
    public final TextView tvInfo;
    public final TextView tvTitle;
    /**
     * A plain View from slot 2, R.id.v_night_mode.
     */
    public final View vNightMode;
    /**
     * The argument order must match the casts in VideoPlayerBindingImpl one for one. Parameters
     * that are not stored, such as ivReposition and ivSeek, still hold positions, so removing one
     * here shifts every later view into the wrong field unless the casts change too.
     */
    protected VideoPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageButton ibnBackward
        , ImageButton ibnClose
        , ImageButton ibnForward
        , ImageButton ibnFullScreen
        , ImageButton ibnNext
        , ImageButton ibnPlayPause
        , ImageButton ibnPrevious
        , ImageView ivBackgroundPlay
        , ImageView ivMute
        , ImageView ivNightMode
        , ImageView ivRepeatMode
        , ImageView ivReposition
        , ImageView ivSeek
        , RelativeLayout lytBottom
        , LinearLayout lytControls
        , RelativeLayout lytGuideline
        , LinearLayout lytOptionLeft
        , LinearLayout lytOptionRight
        , RelativeLayout root
        , RelativeLayout lytPopupControls
        , LinearLayout lytReposition
        , LinearLayout lytSeek
        , RelativeLayout lytTop
        , LinearLayout lytVideoProgress
        , ProgressBar prgMediaLoad
        , SeekBar seekBar
        , SurfaceView svVideo
        , TextView tvCurrentTime
        , TextView tvEndTime
        , TextView tvInfo
        , TextView tvTitle
        , View vDashedSeparator
        , View vNightMode
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ibnBackward = ibnBackward;
        this.ibnClose = ibnClose;
        this.ibnForward = ibnForward;
        this.ibnFullScreen = ibnFullScreen;
        this.ibnNext = ibnNext;
        this.ibnPlayPause = ibnPlayPause;
        this.ibnPrevious = ibnPrevious;
        this.ivBackgroundPlay = ivBackgroundPlay;
        this.ivMute = ivMute;
        this.ivNightMode = ivNightMode;
        this.ivRepeatMode = ivRepeatMode;
        this.lytBottom = lytBottom;
        this.lytGuideline = lytGuideline;
        this.lytOptionLeft = lytOptionLeft;
        this.lytOptionRight = lytOptionRight;
        this.root = root;
        this.lytPopupControls = lytPopupControls;
        this.lytTop = lytTop;
        this.lytVideoProgress = lytVideoProgress;
        this.seekBar = seekBar;
        this.svVideo = svVideo;
        this.tvCurrentTime = tvCurrentTime;
        this.tvEndTime = tvEndTime;
        this.tvInfo = tvInfo;
        this.tvTitle = tvTitle;
        this.vNightMode = vNightMode;
    }
}
