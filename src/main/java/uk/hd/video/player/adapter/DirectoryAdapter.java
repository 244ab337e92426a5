/*
 * Shows a RecyclerView list whose row 0 is a summary header and whose rows 1 to n each show one
 * media directory, with the directory at list index i at row i + 1. Selection is kept by row
 * number in a SparseBooleanArray. The header looks selected when every directory is selected, and
 * toggleSelection refreshes it whenever that state flips. A flag and the last bound header holder
 * make that holder rebind only after refreshHeader, selectAll or clearSelection. The view mode
 * picks video counts, audio counts or both, for each row and for the header totals.
 */
package uk.hd.video.player.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.VideoItemBinding;
import uk.hd.video.player.binding.ItemListInfoBinding;
import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.util.DrawableTinter;
import uk.hd.video.player.util.FileSizeFormatter;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.ThemeUtils;

/**
 * Adapter listing media directories below a summary header row.
 */
public class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Listener interface for handling item click events.
     */
    public interface OnDirectoryClickListener {
        /**
         * Both callbacks get the adapter row captured when the row was bound: 0 for the header,
         * and i + 1 for the directory at list index i.
         */
        void onItemLongClick(int position);
        void onItemClick(int position);
    }

    /**
     * A copy of the constructor's list, so later changes to the caller's list do not show here. It
     * stays null when no list was given, and then the adapter reports no rows at all.
     */
    private List<MediaDetails> items;
    /**
     * Held weakly so the adapter does not keep the activity alive. Each use checks for null and
     * skips its work when the activity is gone.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Keys are adapter rows (1-based for directories), each mapped to true. Unselecting deletes
     * the key, so the array's size is the selected count.
     */
    private SparseBooleanArray selectedPositions;
    private OnDirectoryClickListener listener;
    /**
     * Tinted once in the constructor and set on every directory row's icon.
     */
    private Drawable iconDrawable;
    /**
     * The header binds only while this is true; each header bind clears it. A holder other than
     * headerHolder, the one last bound, binds anyway.
     */
    private boolean showHeader = true;
    /**
     * The holder most recently bound as the header, compared by identity against later header
     * binds.
     */
    private RecyclerView.ViewHolder headerHolder;
    // 1 shows video counts, 2 audio counts, anything else both
    private int viewMode;


    public DirectoryAdapter(AppCompatActivity activity, int tintColor, int viewMode, List<MediaDetails> items) {
        this.activityRef = new WeakReference<>(activity);
        this.viewMode = viewMode;
        this.iconDrawable = DrawableTinter.tint(ContextCompat.getDrawable(activity, R.drawable.icl_directory), tintColor);
        this.selectedPositions = new SparseBooleanArray();
        if (items != null)
            this.items = new ArrayList<>(items);
    }

    public int getMediaCount() {
        // Counts directories only, without the header row.
        return items != null ? items.size() : 0;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Converts row keys back to list indices by subtracting 1, so selected rows 1 and 3 give [0,
     * 2]. SparseBooleanArray keeps its keys sorted, so the result is ascending.
     */
    public List<Integer> getSelectedPositions() {
        int size = selectedPositions.size();
        List<Integer> array = new ArrayList<>(size);
        for (int i = 0; i < selectedPositions.size(); i++) {
            array.add(selectedPositions.keyAt(i) - 1);
        }
        return array;
    }

    public void refreshHeader() {
        showHeader = true;
        // Row 0 is always the header, so only that row is redrawn.
        notifyItemChanged(0);
    }

    public void selectAll() {
        showHeader = true;
        // Walks rows 1 through the directory count and marks only rows not yet selected. It then
        // redraws everything so that backgrounds and the header update.
        for (int posn = 1; posn <= items.size(); posn++) {
            if (!selectedPositions.get(posn, false)) {
                selectedPositions.put(posn, true);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // One extra row for the header. With no list there is no header either.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click lambdas below capture this value, so a click reports the row as of this bind.
        int adapterPosition = holder.getAdapterPosition();
        RelativeLayout container = null;

        int holderType = holder.getItemViewType();
        // Every row except row 0 has type 2 and is a directory row.
        if (holderType != 1) {
            DirectoryViewHolder directoryHolder = (DirectoryViewHolder) holder;
            VideoItemBinding binding = directoryHolder.binding;
            // Row 1 maps to index 0, because the header occupies row 0.
            MediaDetails item = items.get(adapterPosition - 1);

            container = binding.container;
            // Selection is looked up by row, the same key that toggleSelection stores.
            if (selectedPositions.get(adapterPosition, false)) {
                directoryHolder.setSelectedBackground();
            } else {
                directoryHolder.resetBackground();
            }

            binding.icon.setImageDrawable(iconDrawable);
            binding.subtitleText.setText(item.getName());
            binding.durationText.setText(item.getPath());

            if (viewMode == 1) {
                // Adds an s only for counts above 1: 1 gives "1 Video", 0 gives "0 Video", 3 gives
                // "3 Videos".
                binding.titleText.setText(String.format(Locale.ENGLISH, "%d Video%s", item.getVideoCount(), (item.getVideoCount() > 1 ? "s" : "")));
                binding.dateText.setText(FileSizeFormatter.formatFileSize(item.getVideoSize(), false));
            } else if (viewMode == 2) {
                binding.titleText.setText(String.format(Locale.ENGLISH, "%d Audio%s", item.getAudioCount(), (item.getAudioCount() > 1 ? "s" : "")));
                binding.dateText.setText(FileSizeFormatter.formatFileSize(item.getAudioSize(), false));
            } else {
                String videoStr = "";
                // With 3 videos and 1 audio this gives "3 Videos, 1 Audio, 4 Total". A directory
                // with neither keeps the empty string.
                if (item.getVideoCount() > 0 && item.getAudioCount() > 0) {
                    videoStr = String.format(Locale.ENGLISH, "%d Video%s, %d Audio%s, %d Total", item.getVideoCount(),
                            (item.getVideoCount() > 1 ? "s" : ""), item.getAudioCount(), item.getAudioCount() > 1 ? "s" : "", item.getVideoCount() + item.getAudioCount());
                } else if (item.getVideoCount() > 0) {
                    videoStr = String.format(Locale.ENGLISH, "%d Video%s", item.getVideoCount(), (item.getVideoCount() > 1 ? "s" : ""));
                } else if (item.getAudioCount() > 0) {
                    videoStr = String.format(Locale.ENGLISH, "%d Audio%s", item.getAudioCount(), (item.getAudioCount() > 1 ? "s" : ""));
                }

                binding.titleText.setText(videoStr);
                // The size shown is the video and audio sizes added together.
                binding.dateText.setText(FileSizeFormatter.formatFileSize(item.getVideoSize() + item.getAudioSize(), false));
                // Margins are set only in this combined mode. The other modes leave the
                // container's layout params as inflated.
                updateMargins(directoryHolder, adapterPosition);
            }
        } else {
            // The last bound holder is not bound again until refreshHeader, selectAll or
            // clearSelection sets the flag again; no click listeners are set on this pass either.
            if (!showHeader && holder == headerHolder)
                return;

            InfoViewHolder infoHolder = (InfoViewHolder) holder;
            ItemListInfoBinding binding = infoHolder.binding;

            container = binding.container;
            // The header looks selected only when every directory is selected. With no directories
            // both counts are 0, so it looks selected then too.
            if (getSelectedCount() == getMediaCount()) {
                infoHolder.setSelectedBackground();
            } else {
                infoHolder.resetBackground();
            }

            long videoSize = 0;
            long audioSize = 0;
            int videos = 0;
            int audios = 0;

            // Totals are summed over all directories on each header bind, not cached.
            for (MediaDetails media : items) {
                videos += media.getVideoCount();
                audios += media.getAudioCount();
                videoSize += media.getVideoSize();
                audioSize += media.getAudioSize();
            }

            if (viewMode == 1) {
                binding.countText.setText(String.format(Locale.ENGLISH, "%d Video%s", videos, (videos > 1 ? "s" : "")));
                binding.sizeText.setText(FileSizeFormatter.formatFileSize(videoSize, false));
            } else if (viewMode == 2) {
                binding.countText.setText(String.format(Locale.ENGLISH, "%d Audio%s", audios, (audios > 1 ? "s" : "")));
                binding.sizeText.setText(FileSizeFormatter.formatFileSize(audioSize, false));
            } else {
                String videoStr = "";
                if (videos > 0 && audios > 0) {
                    videoStr = String.format(Locale.ENGLISH, "%d Video%s, %d Audio%s, %d Total", videos,
                            (videos > 1 ? "s" : ""), audios, audios > 1 ? "s" : "", videos + audios);
                } else if (videos > 0) {
                    videoStr = String.format(Locale.ENGLISH, "%d Video%s", videos, (videos > 1 ? "s" : ""));
                } else if (audios > 0) {
                    videoStr = String.format(Locale.ENGLISH, "%d Audio%s", audios, (audios > 1 ? "s" : ""));
                }

                binding.countText.setText(videoStr);
                binding.sizeText.setText(FileSizeFormatter.formatFileSize(videoSize + audioSize, false));
            }
            // One-shot: later binds of this holder skip all work until the flag is set again.
            showHeader = false;
            headerHolder = holder;
        }

        // The container comes from whichever branch ran, so the header also gets listeners, and
        // they report row 0.
        container.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(adapterPosition);
            }
        });

        container.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(adapterPosition);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 (row 0) gets the summary layout; any other type gets the directory layout.
        if (viewType != 1) {
            VideoItemBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()), R.layout.item_directory, parent, false);

            return new DirectoryViewHolder(binding);
        } else {
            ItemListInfoBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()), R.layout.item_list_info, parent, false);

            return new InfoViewHolder(binding);
        }
    }

    public void setListener(OnDirectoryClickListener listener) {
        this.listener = listener;
    }

    public void toggleSelection(int position) {

        // position is an adapter row, the same key used in selectedPositions.
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
            // After a delete, a count of one less than the directory count means every directory
            // was selected just before, so the header must lose its selected look; for example,
            // going from 4 of 4 selected to 3.
            if (getSelectedCount() == getMediaCount() - 1) {
                // Notify Header
                refreshHeader();
            }

        } else {
            selectedPositions.put(position, true);

            // Reaching the full count turns on the header's selected look.
            if (getSelectedCount() == getMediaCount()) {
                // Notify Header
                refreshHeader();
            }
        }

        // Redraws only the toggled row. The header is redrawn separately above when needed.
        notifyItemChanged(position);
    }

    public void clearSelection() {
        // Lets the header rebind on the full redraw so it drops its selected look.
        showHeader = true;
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header (type 1); all other rows are directories (type 2).
        return position == 0 ? 1 : 2;
    }

    private void updateMargins(DirectoryViewHolder holder, int index) {
        AppCompatActivity activity = activityRef.get();
        if (activity != null) {
            // -2 is WRAP_CONTENT for both width and height. These fresh params replace whatever
            // the container had.
            final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-2, -2);
            int bottomMargin = (int) ScreenUtils.dpToPx(activity, 0);
            int itemSpacing = (int) ScreenUtils.dpToPx(activity, 2);

            // getItemCount() > 1 means there is at least one directory. With 3 directories the
            // count is 4, and only row 3 gets the 2 dp bottom margin.
            if (getItemCount() > 1 && index == getItemCount() - 1) {
                // The last row gets extra bottom spacing.
                p.bottomMargin = itemSpacing;
            } else {
                p.bottomMargin = bottomMargin;
            }
            holder.binding.container.setLayoutParams(p);
        }
    }

    /**
     * Returns the adapter's own copy, not the list passed to the constructor.
     */
    public List<MediaDetails> getItems() {
        return items;
    }

    /**
     * Removes an item from the adapter.
     *
     * @param position The position of the item to be removed.
     */
    public void removeItem(int position) {
        // position indexes the items list; the item shows at row position + 1, below the header.
        items.remove(position);
        notifyItemRemoved(position + 1);
    }

    /**
     * Holder for the summary header at row 0.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        ItemListInfoBinding binding;

        InfoViewHolder(ItemListInfoBinding tempBinding) {
            super(tempBinding.getRoot());
            binding = tempBinding;
        }

        void resetBackground() {
            Activity activity = activityRef.get();
            if (activity != null) {
                TypedValue outValue = new TypedValue();
                // Resolves the theme's selectableItemBackground to a resource id, so an unselected
                // row gets the theme's standard touch feedback background.
                activity.getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground, outValue, true);
                binding.container.setBackgroundResource(outValue.resourceId);
            }
        }

        /**
         * Uses the theme's bgSelectedItem drawable, and does nothing if the activity is gone.
         */
        void setSelectedBackground() {
            AppCompatActivity activity = activityRef.get();
            if (activity != null) {
                binding.container.setBackground(
                        ThemeUtils.getThemeDrawable(activity, R.attr.bgSelectedItem));
            }
        }
    }

    /**
     * Holder for a directory row; its binding supplies the icon, the texts and the container.
     */
    class DirectoryViewHolder extends RecyclerView.ViewHolder {
        VideoItemBinding binding;

        DirectoryViewHolder(VideoItemBinding tempBinding) {
            super(tempBinding.getRoot());
            binding = tempBinding;
        }

        /**
         * The same background reset as the header holder, applied to the directory row's
         * container.
         */
        void resetBackground() {
            Activity activity = activityRef.get();
            if (activity != null) {
                TypedValue outValue = new TypedValue();
                activity.getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground, outValue, true);
                binding.container.setBackgroundResource(outValue.resourceId);
            }
        }

        void setSelectedBackground() {
            AppCompatActivity activity = activityRef.get();
            if (activity != null) {
                binding.container.setBackground(
                        ThemeUtils.getThemeDrawable(activity, R.attr.bgSelectedItem));
            }
        }
    }
}
