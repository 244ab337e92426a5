/*
 * Shows a configurable confirm/cancel dialog as a DialogFragment and reports the user's choice to
 * a listener. AlertDialogBuilder.create makes the fragment and stores the activity. The builder's
 * setters write straight into the fragment's fields, and show() adds the fragment through that
 * activity's fragment manager. When the view is created, setupButtons wires the buttons and
 * populateViews copies the stored fields into the data-bound layout. The shown flag is set by
 * either show path and cleared in onDismiss, which keeps one fragment from being shown twice at
 * once.
 */
package uk.hd.video.player.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.DialogAlertBinding;
import uk.hd.video.player.util.DrawableTinter;

public class AlertDialogFragment extends DialogFragment {

    private WeakReference<AppCompatActivity> activity;
    private AlertDialogListener listener;
    private DialogAlertBinding binding;
    private boolean shown = false;

    private String title = "";
    private String message = "";
    /**
     * A value of 0 means unset for both colors, so a fully transparent color cannot be chosen
     * through them.
     */
    private int textColor;
    private int backgroundColor;
    private boolean translucentBackground = false;
    private int iconResource;
    private boolean hideNegativeButton = false;
    private boolean cancelable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_alert, container, false);

        Window window = getDialog().getWindow();
        // A transparent window background leaves the layout's own container drawable as the
        // visible shape of the dialog.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setupButtons();
        populateViews();
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The flag is cleared before the listener runs, so an onDismiss handler can show this
        // fragment again.
        shown = false;
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if(shown) return;
        shown = true;
        super.show(manager, tag);
    }

    private void populateViews() {

        // The activity is set only by the builder's create. A fragment that the system recreates
        // has lost it with the texts and listener, so it closes instead of showing an empty
        // dialog whose buttons deliver nothing.
        if (activity == null) {
            dismissAllowingStateLoss();
            return;
        }

        binding.titleText.setText(title);
        binding.messageText.setText(message);

        // The icon is tinted only when a text color is set. Without a text color, the icon and
        // texts keep the layout's defaults and iconResource is ignored. With a text color but no
        // icon, the icon view is hidden.
        if (textColor != 0) {
            if (iconResource != 0)
                binding.iconImage.setImageDrawable(DrawableTinter.tint(androidx.core.content.ContextCompat.getDrawable(activity.get(), iconResource), textColor));
            else
                binding.iconImage.setVisibility(View.GONE);

            binding.titleText.setTextColor(textColor);
            binding.messageText.setTextColor(textColor);
            binding.positiveButton.setTextColor(textColor);
            binding.negativeButton.setTextColor(textColor);
        }
        // A background color takes precedence over the translucent flag.
        if (backgroundColor != 0)
            binding.dialogContainer.setBackground(DrawableTinter.tint(getResources().getDrawable(R.drawable.bg_dialog), backgroundColor));
        else if (translucentBackground)
            binding.dialogContainer.setBackgroundResource(R.drawable.bg_translucent_outlined);

        if (hideNegativeButton) binding.negativeButton.setVisibility(View.GONE);

        setCancelable(cancelable);
    }

    public void setupButtons() {

        // Each button calls the listener first and then dismisses. The dismissal leads to
        // onDismiss, so the listener also receives onDismiss after onConfirm or onCancel.
        binding.positiveButton.setOnClickListener((view) -> {
            if (listener != null) listener.onConfirm();
            // The state-loss variant lets the dismissal go through even after the activity has
            // saved its state.
            dismissAllowingStateLoss();
        });

        binding.negativeButton.setOnClickListener((view) -> {
            if (listener != null) listener.onCancel();
            dismissAllowingStateLoss();
        });
    }

    // Builder Pattern

    public static class AlertDialogBuilder {

        /**
         * The fragment exists from create onward, and each setter fills one of its fields before
         * show.
         */
        private AlertDialogFragment fragment;

        private AlertDialogBuilder() {
        }

        // Create builder

        public static AlertDialogBuilder create(AppCompatActivity activity) {
            // The private constructor makes this the only way to get a builder, and it is also the
            // only place the activity gets set.
            AlertDialogBuilder builder = new AlertDialogBuilder();
            builder.fragment = new AlertDialogFragment();
            builder.fragment.activity = new WeakReference<>(activity);
            return builder;
        }

        // Setter methods

        public AlertDialogBuilder setTitle(String title) {
            fragment.title = title;
            return this;
        }

        public AlertDialogBuilder setTextColor(int textColor) {
            fragment.textColor = textColor;
            return this;
        }

        public AlertDialogBuilder setBackgroundColor(int backgroundColor) {
            fragment.backgroundColor = backgroundColor;
            return this;
        }

        public AlertDialogBuilder setTranslucentBackground(boolean translucentBackground) {
            fragment.translucentBackground = translucentBackground;
            return this;
        }

        public AlertDialogBuilder hideNegativeButton(boolean hide) {
            fragment.hideNegativeButton = hide;
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            fragment.message = message;
            return this;
        }

        public AlertDialogBuilder setIconResource(int resource) {
            fragment.iconResource = resource;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancel) {
            fragment.cancelable = cancel;
            return this;
        }

        public AlertDialogBuilder setListener(AlertDialogListener listener) {
            fragment.listener = listener;
            return this;
        }

        // Show the dialog
        public void show() {
            // Skips when the fragment is already shown, as show(manager, tag) does, so a second
            // call before dismissal does not add it twice.
            if(fragment.shown) return;
            fragment.shown = true;
            // The activity must still be alive here. The fragment is added without a container
            // view, so it appears only as its dialog.
            FragmentTransaction transaction = fragment.activity.get().getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, "alert_dialog_fragment");
            transaction.commit();
        }
    }

    // Listener interface

    public interface AlertDialogListener {

        void onConfirm();

        void onCancel();

        void onDismiss();
    }
}
