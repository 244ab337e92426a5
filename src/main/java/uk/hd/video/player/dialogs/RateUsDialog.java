/*
 * Shows a rating prompt with a title, a message, five star images and three buttons, and reports
 * which button was pressed through RateUsCallback. RateUsBuilder fills the fields of a new
 * instance, and its show adds the fragment with a transaction. onCreateView then inflates the
 * layout, wires the buttons with setupClickListeners and applies the settings with updateViews.
 * Each button reports its own callback method and then dismisses, which leads on to onDismiss and
 * callback.onDismiss. The overridden show sets the isShowing flag, and onDismiss clears it.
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
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.RateDialogBinding;
import uk.hd.video.player.util.DrawableTinter;

public class RateUsDialog extends DialogFragment {
    /**
     * Only RateUsBuilder.create sets this. When it is null, updateViews leaves the layout exactly
     * as inflated.
     */
    private WeakReference<AppCompatActivity> activityRef;
    private String title = "";
    private String message = "";
    private boolean translucent = false;
    private boolean cancelable = true;
    private boolean isShowing = false;
    /**
     * Both colours use 0 to mean "not set", so a colour whose int value is 0 is ignored.
     */
    private int textColor;
    private int backgroundColor;

    private RateDialogBinding binding;
    private RateUsCallback callback;

    public interface RateUsCallback {
        void onSecondaryClick();

        void onPrimaryClick();

        void onTertiaryClick();

        void onDismiss();
    }

    public static class RateUsBuilder {
        private RateUsDialog dialog;

        private RateUsBuilder() {
        }

        public static RateUsBuilder create(AppCompatActivity activity) {
            RateUsBuilder builder = new RateUsBuilder();
            builder.dialog = new RateUsDialog();
            builder.dialog.activityRef = new WeakReference<>(activity);
            return builder;
        }

        public RateUsBuilder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public RateUsBuilder setTextColor(@ColorInt int textColor) {
            dialog.textColor = textColor;
            return this;
        }

        public RateUsBuilder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public RateUsBuilder setBackgroundColor(@ColorInt int backgroundColor) {
            dialog.backgroundColor = backgroundColor;
            return this;
        }

        public RateUsBuilder setCancelable(boolean cancelable) {
            dialog.cancelable = cancelable;
            return this;
        }

        public RateUsBuilder setCallback(RateUsCallback callback) {
            dialog.callback = callback;
            return this;
        }

        /**
         * Returns without adding when the flag is already set. Otherwise it adds the fragment
         * under a fixed tag with a plain commit, which needs activityRef to still hold the
         * activity.
         */
        public void show() {
            if (dialog.isShowing)
                return;

            FragmentTransaction transaction = dialog.activityRef.get().getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "alert_dialog_fragment");
            transaction.commit();
        }
    }

    public RateUsDialog() {
        //Required empty constructor for DialogFragment
    }

    /**
     * Applies the configured texts and colours to the views.
     */
    private void updateViews() {
        if (activityRef == null)
            return;

        binding.tvTitle.setText(title);
        binding.tvMessage.setText(message);

        // The text colour tints the title, message, stars and all three button labels together;
        // without it they keep their layout colours.
        if (textColor != 0) {
            binding.tvTitle.setTextColor(textColor);
            binding.tvMessage.setTextColor(textColor);

            // The one tinted drawable returned here is set on all five star views.
            Drawable tintedStar = DrawableTinter.tint(getResources().getDrawable(R.drawable.ic_star), textColor);
            binding.ivStar1.setImageDrawable(tintedStar);
            binding.ivStar2.setImageDrawable(tintedStar);
            binding.ivStar3.setImageDrawable(tintedStar);
            binding.ivStar4.setImageDrawable(tintedStar);
            binding.ivStar5.setImageDrawable(tintedStar);

            binding.btnSecondary.setTextColor(textColor);
            binding.btnPrimary.setTextColor(textColor);
            binding.btnTertiary.setTextColor(textColor);
        }

        // A background colour takes precedence over translucent, and with neither set the layout's
        // background stays.
        if (backgroundColor != 0) {
            Drawable background = getResources().getDrawable(R.drawable.bg_dialog);
            binding.root.setBackground(DrawableTinter.tint(background, backgroundColor));
        } else if (translucent)
            binding.root.setBackgroundResource(R.drawable.bg_translucent_outlined);

        // Applied here, once the view exists; the builder only stores the value.
        setCancelable(cancelable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_rate_us, container, false);
        // Clearing the window background lets the root view's own background form the dialog's
        // visible shape.
        Window window = getDialog().getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both calls use binding, which is only assigned at the start of this method, so neither
        // can run before onCreateView.
        setupClickListeners();
        updateViews();

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Cleared before the callback runs, so the callback sees the dialog as no longer showing.
        isShowing = false;
        super.onDismiss(dialog);

        if (callback != null)
            callback.onDismiss();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        if (isShowing)
            return;

        isShowing = true;
        super.show(manager, tag);
    }

    /**
     * Each button reports its callback method first and then dismisses. For the primary button,
     * for example, the callback receives onPrimaryClick and then onDismiss.
     */
    public void setupClickListeners() {
        binding.btnSecondary.setOnClickListener(v -> {
            if (callback != null)
                callback.onSecondaryClick();
            // Dismissing with state loss allowed avoids an exception if the click comes after the
            // activity has saved its state.
            RateUsDialog.this.dismissAllowingStateLoss();
        });
        binding.btnPrimary.setOnClickListener(v -> {
            if (callback != null)
                callback.onPrimaryClick();
            RateUsDialog.this.dismissAllowingStateLoss();
        });
        binding.btnTertiary.setOnClickListener(v -> {
            if (callback != null)
                callback.onTertiaryClick();
            RateUsDialog.this.dismissAllowingStateLoss();
        });
    }
}
