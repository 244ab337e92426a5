/*
 * Shows media items in a RecyclerView, as list rows in view modes 1 and 4 or as grid cards in
 * other modes, with search filtering and multi-selection. mediaItems is the caller's own list.
 * visibleItems is what is shown: a copy, that same list, or a filtered subset produced by
 * getFilter. Selection is kept by item identifier, so it survives filtering and shifting
 * positions. Each bind fills the row from the item, highlights the last published query in the
 * title, and shows either last-played progress or resolution or artist text, depending on the
 * settings.
 */
package uk.hd.video.player.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.applications.GlideHelper;
import uk.hd.video.player.applications.GlideRequest;
import uk.hd.video.player.binding.ItemMediaGridBinding;
import uk.hd.video.player.binding.ItemMediaListBinding;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.StreamMedia;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.util.FileSizeFormatter;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.ThemeUtils;
import uk.hd.video.player.util.TimeFormatter;

/**
 * Adapter for displaying media items in a RecyclerView with selection support.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> implements Filterable {

    // Listener interfaces
    public interface OnMediaClickListener {
        /**
         * position is the row in the currently shown, possibly filtered, list, captured at bind
         * time. The item is passed alongside so callers need not look it up.
         */
        void onItemClick(int position, MediaItem item);
        void onItemLongClick(int position, MediaItem item);
    }

    public interface OnFilterListener {
        /**
         * Called after each filter result has been shown.
         */
        void onFilterPublished();
    }

    // Fields
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Read on every bind to decide whether last-played progress is shown.
     */
    private AppSettings settings;
    private MediaDatabase progressRepository;
    private OnMediaClickListener itemListener;
    private OnFilterListener filterListener;
    /**
     * Text of the last published filter, used to highlight matches in titles. It is null until a
     * filter publishes.
     */
    private String query;
    // modes 1 and 4 use the list layout, all others the grid layout
    private int viewMode;
    private List<MediaItem> mediaItems;
    /**
     * Always holds a list of MediaItem but is typed loosely; getFilter's results are cast into it.
     */
    private List<?> visibleItems;
    /**
     * Maps a selected item's identifier to true. Removing the key on unselect keeps the map's size
     * equal to the selected count.
     */
    private HashMap<String, Boolean> selectedKeys;

    // Constructor
    public MediaAdapter(AppCompatActivity activity, List<MediaItem> items, int viewMode) {
        activityRef = new WeakReference<>(activity);
        // Source of the saved playback state that refreshItems reads back into items.
        progressRepository = new MediaDatabase(activity);
        settings = new AppSettings(activity);
        this.viewMode = viewMode;
        selectedKeys = new HashMap<>();

        if (items != null) {
            // The fragment's own list: a re-sort here also orders the queue handed to the player.
            this.mediaItems = items;
            // Starts as a copy, so the shown list and the full list stay separate until a filter
            // or resetFilter replaces it.
            this.visibleItems = new ArrayList<>(items);
        }
    }

    // Filter logic
    public void resetFilter() {
        // Shows the full list itself rather than a copy.
        visibleItems = mediaItems;
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Only currently shown items are selected. The cast holds because visibleItems only ever
        // receives MediaItem lists.
        for (MediaItem item : ((List<MediaItem>) visibleItems)) {
            if (selectedKeys.get(item.getIdentifier()) == null) {
                selectedKeys.put(item.getIdentifier(), true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter runs this method on a worker thread and publishResults on the
                // main thread, so only publishResults touches the adapter's views.
                String queryStr = constraint.toString();
                List<MediaItem> filteredList = new ArrayList<>();

                if (queryStr.isEmpty()) {
                    // An empty query returns the full list itself, so visibleItems then shares it
                    // with mediaItems.
                    filteredList = mediaItems;
                } else {
                    for (MediaItem item : mediaItems) {
                        // A case-insensitive substring match: the query "cat" keeps a title "My
                        // Cat Video".
                        if (item.getTitle().toLowerCase().contains(queryStr.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Stored so that onBindViewHolder highlights the matches.
                query = constraint.toString();
                visibleItems = (List<?>) results.values;
                notifyDataSetChanged();
                if (filterListener != null) {
                    filterListener.onFilterPublished();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return visibleItems != null ? visibleItems.size() : 0;
    }

    public int getSelectedCount() {
        return selectedKeys.size();
    }

    public List<String> getSelectedKeys() {
        int size = selectedKeys.size();
        List<String> array = new ArrayList<>(size);
        // Key order follows the HashMap, not the shown order.
        array.addAll(selectedKeys.keySet()); // Directly add string keys
        return array;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; the view mode alone picks the layout, and each holder gets only
        // that one binding.
        if (viewMode == 1 || viewMode == 4) {
            ItemMediaListBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()), R.layout.item_media_list, parent, false);
            return new MediaViewHolder(binding);
        } else {
            ItemMediaGridBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()), R.layout.item_media_grid, parent, false);
            return new MediaViewHolder(binding);
        }
    }
    private void updateItemMargins(MediaViewHolder holder, int posn) {
        AppCompatActivity activity = activityRef.get();
        if (activity != null) {
            // -2 is WRAP_CONTENT, and fresh params replace the container's old ones on every bind.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            int bottomMargin = (int) ScreenUtils.dpToPx(activity, 0);
            int itemSpacing = (int) ScreenUtils.dpToPx(activity, 5);
            // Grid columns assumed for margins: 2 by default, or in mode 2, 3 in portrait and 5 in
            // landscape.
            int spanCount = 2;

            if (viewMode == 1 || viewMode == 4) {
                // In a list of two or more, the last row gets a 5 dp bottom margin, the first row
                // a 5 dp top margin and the others none. A single item gets only the top margin.
                if (visibleItems.size() > 1 && posn == visibleItems.size() - 1) {
                    params.bottomMargin = itemSpacing;
                } else if (posn == 0) {
                    params.topMargin = itemSpacing;
                } else {
                    params.bottomMargin = bottomMargin;
                }

                if (viewMode == 4) {
                    // Mode 4 rows have a fixed height of 70 dp.
                    params.height = (int) ScreenUtils.dpToPx(activity, 70);
                }

                holder.listBinding.container.setLayoutParams(params);
            } else {
                if (viewMode == 2) {
                    spanCount = ScreenUtils.isPortrait(activity) ? 3 : 5;
                }
                // (posn + 1) % spanCount == 0 marks the last column; with 3 columns that is
                // positions 2, 5, 8 and so on.
                if (visibleItems.size() > 1 && (posn + 1) % spanCount == 0) {
                    // The last card of each row also gets a right margin.
                    params.leftMargin = itemSpacing;
                    params.rightMargin = itemSpacing;
                } else {
                    params.leftMargin = itemSpacing;
                }
                // Every card gets a 5 dp top margin.
                params.topMargin = itemSpacing;
                holder.gridBinding.container.setLayoutParams(params);
            }

        }
    }
    @Override
    public void onBindViewHolder(final MediaViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        // Indexes the shown list, which may be filtered, not mediaItems.
        MediaItem item = (MediaItem) visibleItems.get(adapterPosition);

        ItemMediaListBinding listBinding;
        ItemMediaGridBinding gridBinding;

        RelativeLayout container;
        TextView header;
        TextView details;
        TextView content;
        ImageView thumbnail;
        ProgressBar progress;


        if (viewMode == 1 || viewMode == 4) {
            listBinding = holder.listBinding;

            container = listBinding.container;
            header = listBinding.titleText;
            details = listBinding.durationText;
            content = listBinding.infoText;
            thumbnail = listBinding.thumbnail;
            progress = listBinding.progress;

            if (viewMode == 4) {
                // This compact mode hides the thumbnail and the duration view and instead shows
                // "duration | size" in the size text.
                thumbnail.setVisibility(View.GONE);
                details.setVisibility(View.GONE);
                String duration = TimeFormatter.formatDuration(item.getDuration());
                holder.listBinding.sizeText.setText(String.format("%s | %s", duration,
                        FileSizeFormatter.formatFileSize(item.getSize(), false)));
            } else {
                holder.listBinding.sizeText.setText(FileSizeFormatter.formatFileSize(item.getSize(), false));
            }

        } else {
            gridBinding = holder.gridBinding;

            container = gridBinding.container;
            header = gridBinding.titleText;
            details = gridBinding.durationText;
            content = gridBinding.infoText;
            thumbnail = gridBinding.thumbnail;
            progress = gridBinding.progress;

        }

        if (selectedKeys.get(item.getIdentifier()) != null) {
            holder.setSelectedBackground();
        } else {
            holder.resetBackground();
        }

        // Loads the item's thumbnail URI when it has one; otherwise uses the identifier as the
        // image source.
        GlideRequest<Drawable> request = GlideHelper.with(activityRef.get()).load(item.getThumbnailUri() != null ? item.getThumbnailUri() :
                item.getIdentifier()).thumbnail();

        // Local media gets the media placeholder; any other item gets the audio one.
        request.placeholder(item instanceof LocalMedia ? R.drawable.ic_default_media :
                R.drawable.ic_default_audio).into(thumbnail);

        header.setText(item.getTitle());
        // Highlighting runs only after a non-empty filter, and the title is first reset to plain
        // text above on every bind.
        if (query != null && !query.isEmpty()) {
            highlightQuery(query, header);
        }

        details.setText(TimeFormatter.formatDuration(item.getDuration()));
        Track playbackState = item.getTrack();

        // Progress and last-played time show only when the setting is on and the item has a stored
        // track.
        if (settings.isShowLastPlayedStatus() && playbackState != null) {
            progress.setVisibility(View.VISIBLE);
            content.setText(String.format("Last Played:  %s", TimeFormatter.formatDateTime(playbackState.getTime())));
            // The played position as a percentage: e.g. 30000 of a 120000 duration
            // gives 25; an unknown (0) duration gives 0.
            int percent = item.getDuration() > 0 ? (int) (playbackState.getPosition() * 100 / item.getDuration()) : 0;
            progress.setProgress(percent);
        } else {
            progress.setVisibility(View.GONE);
            if (item instanceof LocalMedia) {
                content.setText(((LocalMedia) item).getResolution());
            } else {
                // A TextView scrolls a marquee only while selected, so this lets a long artist
                // name scroll if the layout sets marquee ellipsizing.
                content.setSelected(true);
                // Any item that is not LocalMedia is treated as StreamMedia here.
                content.setText(((StreamMedia) item).getArtistName());
            }
        }

        // Both listeners capture this bind's position and item.
        container.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(adapterPosition, item);
            }
        });

        container.setOnLongClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemLongClick(adapterPosition, item);
            }
            return true;
        });
        // Margins depend on the position in the shown list, so they are recomputed on each bind.
        updateItemMargins(holder, adapterPosition);

    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    private void highlightQuery(String query, TextView textView) {
        // Works on a copy of the current text, which is set back on the view at the end.
        SpannableString content = new SpannableString(textView.getText());
        ForegroundColorSpan[] spans = content.getSpans(0, content.length(),
                ForegroundColorSpan.class);

        // Remove previous colour spans if any
        for (ForegroundColorSpan span : spans) {
            content.removeSpan(span);
        }

        // Finds each case-insensitive match, searching again from the end of the previous one so
        // matches never overlap; "cat" in "Cat cat" colours 0–3 and 4–7.
        int start = content.toString().toLowerCase().indexOf(query.toLowerCase());
        while (start >= 0) {
            int end = start + query.length();
            ForegroundColorSpan fcs = new ForegroundColorSpan(
                    activityRef.get().getResources().getColor(R.color.colorLightBlue));
            content.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = content.toString().toLowerCase().indexOf(query.toLowerCase(), end);
        }

        textView.setText(content);
    }

    public void toggleSelection(int position, String identifier) {
        // Selection keys are identifiers; position only says which shown row to redraw.
        if (selectedKeys.get(identifier) != null) {
            selectedKeys.remove(identifier);
        } else {
            selectedKeys.put(identifier, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        selectedKeys.clear();
        notifyDataSetChanged();
    }


    public MediaItem findItem(String id) {
        // Builds a probe item with the given id and relies on indexOf, which compares with
        // MediaItem's equals. Returns null when no item matches.
        int index = mediaItems.indexOf(new MediaItem(id) {
            @Override
            public String getIdentifier() {
                return super.getIdentifier();
            }
        });

        if (index == -1)
            return null;

        return mediaItems.get(index);
    }

    /**
     * positions index mediaItems; out-of-range entries are skipped. Each refreshed item's row in
     * the shown list is redrawn, so a filtered list redraws the rows that show those items.
     */
    public void refreshItems(List<Integer> positions) {
        for (int index : positions) {
            if (index >= mediaItems.size())
                continue;

            // Reads the saved playback state for the item's identifier and stores it on the item,
            // the same object the caller's list holds.
            Track playbackState = progressRepository.getPlaybackState(mediaItems.get(index).getIdentifier());
            mediaItems.get(index).setTrack(playbackState);
            // indexOf finds the item in the shown list; -1 means it is filtered out and needs no
            // redraw.
            int row = visibleItems.indexOf(mediaItems.get(index));
            if (row >= 0)
                notifyItemChanged(row);
        }
    }

    public void setItemListener(OnMediaClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setFilterListener(OnFilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Holds one binding, list or grid, matching the view mode at creation; the other stays null.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        ItemMediaListBinding listBinding;
        ItemMediaGridBinding gridBinding;

        void resetBackground() {
            Activity activity = activityRef.get();
            // List layouts restore the theme's selectableItemBackground, while grid cards just
            // hide their selection overlay.
            if (activity != null && (viewMode == 1 || viewMode == 4)) {
                TypedValue outValue = new TypedValue();
                activity.getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground, outValue, true);
                listBinding.container.setBackgroundResource(outValue.resourceId);
            } else {
                gridBinding.selectedOverlay.setVisibility(View.GONE);
            }
        }

        void setSelectedBackground() {
            AppCompatActivity activity = activityRef.get();
            // List layouts swap in the theme's bgSelectedItem drawable, while grid cards show
            // their overlay instead.
            if (activity != null && (viewMode == 1 || viewMode == 4)) {
                listBinding.container.setBackground(
                        ThemeUtils.getThemeDrawable(activity, R.attr.bgSelectedItem));
            } else {
                gridBinding.selectedOverlay.setVisibility(View.VISIBLE);
            }
        }

        MediaViewHolder(ItemMediaListBinding tempBinding) {
            super(tempBinding.getRoot());
            listBinding = tempBinding;
        }

        MediaViewHolder(ItemMediaGridBinding tempBinding) {
            super(tempBinding.getRoot());
            gridBinding = tempBinding;
        }
    }


}
