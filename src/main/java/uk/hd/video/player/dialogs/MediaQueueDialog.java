/*
 * Shows the media library's item list in a dialog so the user can pick one, reports the pick
 * through MediaQueueCallback and then closes. MediaQueueBuilder fills the fields of a new instance
 * before it is shown. onCreateView inflates the layout and calls setupViews to apply those fields,
 * and onStart sizes the window with adjustWindowSize. The isShowing flag is set in show and
 * cleared in onDismiss, so showIfNotShowing and repeated show calls add the fragment at most once
 * until it is dismissed. The activity is held weakly, and code that needs it returns early when
 * activityRef is null.
 */
package uk.hd.video.player.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.MediaQueueDialogBinding;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.MediaLibrary;
import uk.hd.video.player.adapter.MediaQueueAdapter;
import uk.hd.video.player.util.DrawableTinter;
import uk.hd.video.player.util.ScreenUtils;

public class MediaQueueDialog extends DialogFragment {
    /**
     * Only MediaQueueBuilder.create sets this. An instance made through the empty constructor,
     * such as one the framework recreates, keeps it null, and then setupViews, adjustWindowSize
     * and showIfNotShowing do nothing.
     */
    private WeakReference<AppCompatActivity> activityRef;
    private boolean isShowing = false;
    private String title = "";
    /**
     * Both colour fields use 0 to mean "not set", so a colour whose int value is 0 can never be
     * applied.
     */
    private int textColor;
    private int backgroundColor;
    private boolean translucent = false;
    private boolean cancelable = true;
    /**
     * Adapter position scrolled into view when the list is built; the default 0 leaves the list at
     * its top.
     */
    private int selectedPosition;
    private int iconRes;

    private MediaQueueDialogBinding binding;
    private MediaQueueCallback callback;

    /**
     * A click on an item gives onItemSelected first and then onDismiss, because the click handler
     * dismisses the dialog after reporting.
     */
    public interface MediaQueueCallback {
        void onDismiss();

        void onItemSelected(int position, MediaItem mediaItem);
    }

    /**
     * Each builder owns one dialog instance, so repeated build calls return the same object.
     */
    public static class MediaQueueBuilder {
        private MediaQueueDialog dialog;

        private MediaQueueBuilder() {
        }

        public static MediaQueueBuilder create(AppCompatActivity activity) {
            MediaQueueBuilder builder = new MediaQueueBuilder();
            builder.dialog = new MediaQueueDialog();
            builder.dialog.activityRef = new WeakReference<>(activity);
            return builder;
        }

        public MediaQueueBuilder setTextColor(@ColorInt int textColor) {
            dialog.textColor = textColor;
            return this;
        }

        public MediaQueueBuilder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public MediaQueueBuilder setTranslucent(boolean translucent) {
            dialog.translucent = translucent;
            return this;
        }

        public MediaQueueBuilder setCallback(MediaQueueCallback callback) {
            dialog.callback = callback;
            return this;
        }

        public MediaQueueBuilder setSelectedPosition(int selectedPosition) {
            dialog.selectedPosition = selectedPosition;
            return this;
        }

        public MediaQueueDialog build() {
            return dialog;
        }
    }

    public MediaQueueDialog() {
        //Required empty constructor for DialogFragment
    }

    /**
     * Applies the configured title, colours and queue list to the views.
     */
    private void setupViews() {
        if (activityRef == null)
            return;

        binding.tvTitle.setText(title);
        // With a text colour set, the icon is tinted with it when iconRes is non-zero and hidden
        // when iconRes is 0. Without a text colour, the icon and title keep their layout look.
        if (textColor != 0) {
            if (iconRes != 0)
                binding.ivIcon.setImageDrawable(DrawableTinter.tint(ContextCompat.getDrawable(activityRef.get(), iconRes), textColor));
            else
                binding.ivIcon.setVisibility(View.GONE);
            binding.tvTitle.setTextColor(textColor);
        }

        // A background colour takes precedence over translucent. When neither is set, the layout's
        // own background stays.
        if (backgroundColor != 0) {
            Drawable background = getResources().getDrawable(R.drawable.bg_dialog);
            binding.root.setBackground(DrawableTinter.tint(background, backgroundColor));
        } else if (translucent)
            binding.root.setBackgroundResource(R.drawable.bg_translucent_outlined);

        setCancelable(cancelable);

        // The list shown is MediaLibrary's item list at the moment the view is built, and the
        // positions the adapter reports index into that list.
        MediaQueueAdapter adapter = new MediaQueueAdapter(activityRef.get(), MediaLibrary.getInstance().getItems());
        adapter.setListener(new MediaQueueAdapter.MediaQueueListener() {
            @Override
            public void onItemLongClick(final int position, final MediaItem item) {
            }

            @Override
            public void onItemClick(final int position, final MediaItem item) {
                if (callback != null)
                    callback.onItemSelected(position, item);
                // Dismissing with state loss allowed avoids an exception when the click arrives
                // after the activity has saved its state.
                MediaQueueDialog.this.dismissAllowingStateLoss();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityRef.get());
        binding.rvQueue.setLayoutManager(linearLayoutManager);
        binding.rvQueue.setAdapter(adapter);
        binding.rvQueue.scrollToPosition(selectedPosition);
    }

    /**
     * Sizes the dialog window relative to the screen dimensions.
     */
    public void adjustWindowSize() {
        // Width is 90% of getScreenWidth and height is 50% of getScreenHeight, in pixels,
        // truncated. For 1080 and 2400 the window is 972 by 1200.
        if (getDialog() == null || activityRef == null)
            return;

        Window window = getDialog().getWindow();
        int width;
        int height;

        // Width and height are only computed when the dialog has a window; otherwise the dialog
        // keeps its default size.
        if (window != null) {
            width = (int) (0.9d * ScreenUtils.getScreenWidth(activityRef.get(), ScreenUtils.DimensionUnit.PIXEL, true));
            height = (int) (0.5d * ScreenUtils.getScreenHeight(activityRef.get(), ScreenUtils.DimensionUnit.PIXEL, true));
            window.setLayout(width, height);
        }
    }

    /**
     * Delegates to the overridden show, which is what sets isShowing; this method only reads the
     * flag.
     */
    public void showIfNotShowing() {
        if (!isShowing && activityRef != null)
            show(activityRef.get().getSupportFragmentManager(), "media_queue_dialog_fragment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_media_queue, container, false);
        // Clearing the window background makes the root view's own background the visible edge of
        // the dialog.
        Window window = getDialog().getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setupViews();

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The flag is cleared before the callback runs, so the callback can show the dialog again
        // through showIfNotShowing.
        isShowing = false;
        super.onDismiss(dialog);

        if (callback != null)
            callback.onDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart on every start, so the window is sized again when the fragment
        // comes back from the background.
        adjustWindowSize();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Keeps the same fragment from being added twice while it is still on screen.
        if (isShowing)
            return;

        isShowing = true;
        super.show(manager, tag);
    }

    public boolean isShowing() {
        return isShowing;
    }
}
