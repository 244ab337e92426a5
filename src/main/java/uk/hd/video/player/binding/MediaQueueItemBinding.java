package uk.hd.video.player.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the media queue row's views as public final fields, each set once by ItemMediaQueueBinding.
 * itemContainer sits inside the root so that it can take RelativeLayout.LayoutParams.
 */
public abstract class MediaQueueItemBinding extends ViewDataBinding {
    public final TextView durationText;
    public final RelativeLayout itemContainer;
    public final TextView sizeText;
    public final TextView sourceText;
    public final ImageView thumbnailImage;
    public final TextView titleText;
    /**
     * Parameters are positional and must match the cast order in ItemMediaQueueBinding.
     */
    protected MediaQueueItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView durationText
        , RelativeLayout itemContainer
        , TextView sizeText
        , TextView sourceText
        , ImageView thumbnailImage
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.durationText = durationText;
        this.itemContainer = itemContainer;
        this.sizeText = sizeText;
        this.sourceText = sourceText;
        this.thumbnailImage = thumbnailImage;
        this.titleText = titleText;
    }
}
