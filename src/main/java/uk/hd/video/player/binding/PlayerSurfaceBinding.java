/*
 * Keeps the views a video player draws into as public final fields: the album art image, the root
 * container, the frame around the video and the resizeable texture view. The concrete subclass
 * sets them once. Arguments must follow the declared parameter order, which differs from the field
 * order.
 */
package uk.hd.video.player.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.ui.customViews.ResizeableTextureView;

public abstract class PlayerSurfaceBinding extends ViewDataBinding {

    public final ImageView albumArt;
    public final RelativeLayout surfaceContainer;
    public final FrameLayout videoFrame;
    public final ResizeableTextureView textureView;


    protected PlayerSurfaceBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   ImageView imageView,
                                   RelativeLayout relativeLayout,
                                   FrameLayout frameLayout,
                                   final ProgressBar prgMediaLoad,
                                   ResizeableTextureView txvVideo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.albumArt = imageView;
        this.surfaceContainer = relativeLayout;
        this.videoFrame = frameLayout;
        this.textureView = txvVideo;
    }
}
