/*
 * Shows a queue of media items as RecyclerView rows and reports taps on them to a listener. The
 * adapter keeps its own copy of the list passed to the constructor. onCreateViewHolder inflates a
 * data-bound row, and onBindViewHolder fills it from the item at the holder's position, loads its
 * thumbnail through GlideHelper and sets its margins through updateItemMargins. Local items show
 * their resolution and stream items show their artist. The activity is held weakly, so thumbnail
 * loading and margin sizing depend on it still being alive when a row binds.
 */
package uk.hd.video.player.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.applications.GlideHelper;
import uk.hd.video.player.binding.MediaQueueItemBinding;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.StreamMedia;
import uk.hd.video.player.util.FileSizeFormatter;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.TimeFormatter;

public class MediaQueueAdapter extends RecyclerView.Adapter<MediaQueueAdapter.MediaQueueViewHolder> {

    /**
     * Stays null when the constructor gets a null list; getItemCount then reports 0, so no row is
     * ever bound against it.
     */
    private List<MediaItem> items;
    /**
     * Held weakly so the adapter does not keep the activity alive; updateItemMargins skips its
     * work once the activity is gone.
     */
    private WeakReference<AppCompatActivity> activity;
    private MediaQueueListener listener;

    public MediaQueueAdapter(AppCompatActivity activity, List<MediaItem> items) {
        this.activity = new WeakReference<>(activity);
        // Copying means later changes to the caller's list do not reach the adapter unless a new
        // adapter is built.
        if (items != null) this.items = new ArrayList<>(items);
    }

    @Override
    public void onBindViewHolder(MediaQueueViewHolder holder, int position) {

        int holderPosition = holder.getAdapterPosition();
        MediaItem item = items.get(holderPosition);
        holder.binding.sizeText.setText(FileSizeFormatter.formatFileSize(item.getSize(), false));

        // Loads the thumbnail URI when the item has one and otherwise falls back to the item's
        // identifier. The placeholder is the media icon for LocalMedia and the audio icon for
        // everything else.
        GlideHelper.with(activity.get())
                .load(item.getThumbnailUri() != null ? item.getThumbnailUri() : item.getIdentifier())
                .thumbnail()
                .placeholder(item instanceof LocalMedia ? R.drawable.ic_default_media : R.drawable.ic_default_audio)
                .into(holder.binding.thumbnailImage);

        holder.binding.titleText.setText(item.getTitle());
        holder.binding.durationText.setText(TimeFormatter.formatDuration(item.getDuration()));

        item.getTrack();

        // Local items show their resolution. Any other item is cast to StreamMedia and shows its
        // artist.
        if (item instanceof LocalMedia)
            holder.binding.sourceText.setText(((LocalMedia) item).getResolution());
        else {
            holder.binding.sourceText.setSelected(true);
            holder.binding.sourceText.setText(((StreamMedia) item).getArtistName());
        }

        // The lambda captures this bind's position and item, so a click reports them as they were
        // when the row was last bound.
        holder.binding.itemContainer.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holderPosition, item);
        });

        // Returning true consumes the long press, so the same touch is not also delivered as a
        // click.
        holder.binding.itemContainer.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(holderPosition, item);
            return true;
        });

        updateItemMargins(holder, holderPosition);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public MediaQueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MediaQueueItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_media_queue, parent, false);
        return new MediaQueueViewHolder(binding);
    }

    /**
     * Builds fresh layout params on each bind, so a recycled holder does not keep margins from an
     * earlier position. With three items, position 2 gets a 5 dp bottom margin, position 0 a 5 dp
     * top margin, and position 1 no margin. With a single item, the first test fails because the
     * size is not above 1, so position 0 takes the top margin.
     */
    private void updateItemMargins(MediaQueueViewHolder holder, int position) {

        AppCompatActivity activity = this.activity.get();
        if(activity == null) return;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int noMargin = (int) ScreenUtils.dpToPx(activity, 0);
        int someMargin = (int) ScreenUtils.dpToPx(activity, 5);

        if(items.size() > 1 && position == items.size() - 1){
            params.bottomMargin = someMargin;
        } else if(position == 0) {
            params.topMargin = someMargin;
        } else {
            params.bottomMargin = noMargin;
        }

        holder.binding.itemContainer.setLayoutParams(params);
    }

    public void setListener(MediaQueueListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the binding so onBindViewHolder reaches the row's views without looking them up.
     */
    class MediaQueueViewHolder extends RecyclerView.ViewHolder {

        MediaQueueItemBinding binding;

        MediaQueueViewHolder(MediaQueueItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface MediaQueueListener {

        /**
         * The index is the adapter position captured when the row was bound.
         */
        void onItemClick(int index, MediaItem item);

        void onItemLongClick(int index, MediaItem item);
    }
}
