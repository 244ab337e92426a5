/*
 * Shows a dialog with one editable text field and hands the edited text to a listener on confirm.
 * EditFieldDialogBuilder.create stores the activity on a new fragment, the setters fill its
 * fields, and show() adds it through the activity's fragment manager. When the view is created,
 * setupButtons wires confirm and cancel and populateViews puts the initial text into the field
 * with the cursor at its end. The shown flag is set by either show path and cleared in onDismiss,
 * which prevents a second show while the dialog is up.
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
import uk.hd.video.player.binding.DialogEditFieldBinding;
import uk.hd.video.player.util.DrawableTinter;

public class EditFieldDialogFragment extends DialogFragment {

    private WeakReference<AppCompatActivity> activity;
    private EditFieldDialogListener listener;
    private DialogEditFieldBinding binding;
    private boolean shown = false;

    private String title = "";
    /**
     * This is only the initial content; the edited value is read from the field when confirm is
     * tapped and is never written back here.
     */
    private String text = "";
    private int textColor;
    private int backgroundColor;
    private boolean translucentBackground = false;
    private int iconResource;
    private boolean cancelable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_edit_field, container, false);

        Window window = getDialog().getWindow();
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

        // The activity is set only by the builder's create. A fragment that the system recreates
        // has lost it with the title, text and listener, so it closes instead of showing an empty
        // field whose confirm delivers nothing.
        if (activity == null) {
            dismissAllowingStateLoss();
            return;
        }

        binding.titleText.setText(title);
        binding.editField.setText(text);
        // Placing the selection at the text's length puts the cursor after the prefilled text.
        binding.editField.setSelection(binding.editField.length());

        // A text color of 0 counts as unset; the icon is tinted only when a text color is set and
        // is hidden when a color is set but no icon is.
        if (textColor != 0) {
            if (iconResource != 0)
                binding.iconImage.setImageDrawable(DrawableTinter.tint(androidx.core.content.ContextCompat.getDrawable(activity.get(), iconResource), textColor));
            else
                binding.iconImage.setVisibility(View.GONE);

            binding.titleText.setTextColor(textColor);
            binding.editField.setTextColor(textColor);
            binding.positiveButton.setTextColor(textColor);
            binding.negativeButton.setTextColor(textColor);
        }
        // A background color takes precedence over the translucent flag.
        if (backgroundColor != 0)
            binding.dialogContainer.setBackground(DrawableTinter.tint(getResources().getDrawable(R.drawable.bg_dialog), backgroundColor));
        else if (translucentBackground)
            binding.dialogContainer.setBackgroundResource(R.drawable.bg_translucent_outlined);

        setCancelable(cancelable);
    }

    public void setupButtons() {

        binding.positiveButton.setOnClickListener((view) -> {
            // Passes the field's text as it stands at the tap. The dismissal that follows also
            // brings onDismiss, after onConfirm or onCancel.
            if (listener != null) listener.onConfirm(binding.editField.getText().toString());
            dismissAllowingStateLoss();
        });

        binding.negativeButton.setOnClickListener((view) -> {
            if (listener != null) listener.onCancel();
            dismissAllowingStateLoss();
        });
    }

    // Builder Pattern

    public static class EditFieldDialogBuilder {

        private EditFieldDialogFragment fragment;

        private EditFieldDialogBuilder() {
        }

        // Create builder

        public static EditFieldDialogBuilder create(AppCompatActivity activity) {
            EditFieldDialogBuilder builder = new EditFieldDialogBuilder();
            builder.fragment = new EditFieldDialogFragment();
            // This builder sets neither translucentBackground nor cancelable, so they keep their
            // field defaults of false and true.
            builder.fragment.activity = new WeakReference<>(activity);
            return builder;
        }

        // Setter methods

        public EditFieldDialogBuilder setTitle(String title) {
            fragment.title = title;
            return this;
        }

        public EditFieldDialogBuilder setTextColor(int textColor) {
            fragment.textColor = textColor;
            return this;
        }

        public EditFieldDialogBuilder setBackgroundColor(int backgroundColor) {
            fragment.backgroundColor = backgroundColor;
            return this;
        }

        public EditFieldDialogBuilder setText(String text) {
            fragment.text = text;
            return this;
        }

        public EditFieldDialogBuilder setIconResource(int resource) {
            fragment.iconResource = resource;
            return this;
        }

        public EditFieldDialogBuilder setListener(EditFieldDialogListener listener) {
            fragment.listener = listener;
            return this;
        }

        // Show the dialog
        public void show() {
            // Skips when the fragment is already shown, as show(manager, tag) does, so a second
            // call before dismissal does not add it twice.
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

    public interface EditFieldDialogListener {

        void onConfirm(String text);

        void onCancel();

        void onDismiss();
    }
}
