/*
 * Shows a dialog listing key-value rows with a single confirm button and reports confirmation and
 * dismissal to a listener. DetailsDialogBuilder.create stores the activity and an empty row list
 * on a new fragment. Each addRow call builds a row of two TextViews straight away, and show() adds
 * the fragment through the activity's fragment manager. When the view is created, populateViews
 * applies the title and colors and attaches the prebuilt rows in the order they were added. The
 * shown flag, set by either show path and cleared in onDismiss, prevents a second show while the
 * dialog is up.
 */
package uk.hd.video.player.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.DialogDetailsBinding;
import uk.hd.video.player.util.DrawableTinter;

public class DetailsDialogFragment extends DialogFragment {

    private WeakReference<AppCompatActivity> activity;
    private DetailsDialogListener listener;
    private DialogDetailsBinding binding;
    private boolean shown = false;

    private String title = "";
    private int textColor;
    private int backgroundColor;
    private boolean translucentBackground = false;
    private int iconResource;
    /**
     * Holds row views built by the builder's addRow before the dialog exists; populateViews
     * attaches them to the layout.
     */
    private List<LinearLayout> rows;
    private boolean cancelable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A window feature must be requested before content is set, and the fragment's view
        // becomes the dialog content only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_details, container, false);

        Window window = getDialog().getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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
        // The flag is cleared before the listener runs, so the dismiss handler can show the dialog
        // again.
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

        // A fragment that the system recreates has lost the builder's activity, rows and
        // listener, so it closes instead of showing an empty dialog.
        if (activity == null) {
            dismissAllowingStateLoss();
            return;
        }

        binding.titleText.setText(title);

        // As in the other dialogs, a text color of 0 counts as unset; only the title and the
        // positive button are recolored, and the icon is tinted only when a text color is given.
        if (textColor != 0) {
            if (iconResource != 0)
                binding.iconImage.setImageDrawable(DrawableTinter.tint(androidx.core.content.ContextCompat.getDrawable(activity.get(), iconResource), textColor));
            else
                binding.iconImage.setVisibility(View.GONE);

            binding.titleText.setTextColor(textColor);
            binding.positiveButton.setTextColor(textColor);
        }
        // A background color takes precedence over the translucent flag.
        if (backgroundColor != 0)
            binding.dialogContainer.setBackground(DrawableTinter.tint(getResources().getDrawable(R.drawable.bg_dialog), backgroundColor));
        else if (translucentBackground)
            binding.dialogContainer.setBackgroundResource(R.drawable.bg_translucent_outlined);

        // After create the list is never null; the rows are appended in the order addRow was
        // called.
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                binding.detailsContainer.addView(rows.get(i));
            }
        }

        setCancelable(cancelable);
    }

    public void setupButtons() {

        // This is the only button. onConfirm runs first, and the dismissal that follows also
        // brings onDismiss.
        binding.positiveButton.setOnClickListener((view) -> {
            if (listener != null) listener.onConfirm();
            dismissAllowingStateLoss();
        });
    }

    // Builder Pattern

    public static class DetailsDialogBuilder {

        private DetailsDialogFragment fragment;

        private DetailsDialogBuilder() {
        }

        // Create builder

        public static DetailsDialogBuilder create(AppCompatActivity activity) {
            DetailsDialogBuilder builder = new DetailsDialogBuilder();
            builder.fragment = new DetailsDialogFragment();
            builder.fragment.activity = new WeakReference<>(activity);
            builder.fragment.rows = new ArrayList<>();
            return builder;
        }

        // Setter methods

        public DetailsDialogBuilder setBackgroundColor(int backgroundColor) {
            fragment.backgroundColor = backgroundColor;
            return this;
        }

        public DetailsDialogBuilder setTextColor(int textColor) {
            fragment.textColor = textColor;
            return this;
        }

        public DetailsDialogBuilder setTranslucentBackground(boolean translucentBackground) {
            fragment.translucentBackground = translucentBackground;
            return this;
        }

        public DetailsDialogBuilder setTitle(String title) {
            fragment.title = title;
            return this;
        }

        public DetailsDialogBuilder setIconResource(int resource) {
            fragment.iconResource = resource;
            return this;
        }

        /**
         * The views are built immediately from the builder's activity and the text color set so
         * far. The activity must be alive, and setTextColor has to come before addRow for the row
         * to use that color.
         */
        public DetailsDialogBuilder addRow(String key, String value) {

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            final LinearLayout detailLayout = new LinearLayout(fragment.activity.get());
            detailLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Both children have width 0, so the weights decide their share. The key takes 0.7 of
            // 3, about 23 percent of the row, and the value takes 2.3 of 3, about 77 percent.
            detailLayout.setWeightSum(3f);
            detailLayout.setLayoutParams(params);

            final LinearLayout.LayoutParams paramsKey = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsKey.weight = 0.7f;

            TextView keyTextView = new TextView(fragment.activity.get());
            keyTextView.setText(key);
            // Sizes are given in sp, so they scale with the user's font size setting.
            keyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            keyTextView.setTextColor(fragment.textColor);
            detailLayout.addView(keyTextView, paramsKey);

            final LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsValue.weight = 2.3f;

            TextView valueTextView = new TextView(fragment.activity.get());
            valueTextView.setText(value);
            valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            valueTextView.setTextColor(fragment.textColor);
            detailLayout.addView(valueTextView, paramsValue);

            fragment.rows.add(detailLayout);

            return this;
        }

        public DetailsDialogBuilder setCancelable(boolean cancel) {
            fragment.cancelable = cancel;
            return this;
        }

        public DetailsDialogBuilder setListener(DetailsDialogListener listener) {
            fragment.listener = listener;
            return this;
        }

        // Show the dialog
        public void show() {
            // Skips when the fragment is already shown, so a second call before dismissal does not
            // add it twice.
            if(fragment.shown) return;
            fragment.shown = true;
            // The activity must still be alive; the fragment is added without a container, so it
            // appears only as its dialog.
            FragmentTransaction transaction = fragment.activity.get().getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, "alert_dialog_fragment");
            transaction.commit();
        }
    }

    // Listener interface

    public interface DetailsDialogListener {

        void onConfirm();

        void onDismiss();
    }
}
