/*
 * Lets the user pick a sleep-timer length in minutes on a circular seek bar and then confirm, turn
 * the timer off or cancel, reporting the choice through SleepTimerCallback. SleepTimerBuilder
 * fills the fields of a new instance, and its show adds the fragment with a transaction.
 * onCreateView inflates the layout, attaches listeners with setupListeners and then applies the
 * settings with updateViews. The minutes label is written in two places: once from the initial
 * value, and again on each user drag. Each button dismisses after its callback, and
 * callback.onDismiss follows.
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
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.Locale;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.TimerDialogBinding;
import uk.hd.video.player.ui.customViews.CircularSeekBar;
import uk.hd.video.player.util.DrawableTinter;

public class SleepTimerDialog extends DialogFragment {
    private WeakReference<AppCompatActivity> activityRef;
    private boolean isShowing = false;
    private String title = "";
    private String message = "";
    private int textColor;
    private int backgroundColor;
    private boolean translucent = false;
    private boolean cancelable = true;
    /**
     * Initial seek bar position in minutes. Only values above 0 are applied, so 0 or a negative
     * value leaves the bar and label as the layout defines them.
     */
    private int timerMinutes = 0;
    /**
     * Header icon resource. It is only used when a text colour is also set; with a text colour and
     * iconRes 0, the icon is hidden.
     */
    private int iconRes;

    private TimerDialogBinding binding;
    private SleepTimerCallback callback;

    /**
     * onTimerConfirmed receives the seek bar's progress at click time, for example 45 when the
     * label reads "45 min.". Every button callback is followed by onDismiss.
     */
    public interface SleepTimerCallback {
        void onDismiss();

        void onTimerConfirmed(int minutes);

        void onTimerCancelled();

        void onTimerTurnedOff();
    }

    public static class SleepTimerBuilder {
        private SleepTimerDialog dialog;

        private SleepTimerBuilder() {
        }

        public static SleepTimerBuilder create(AppCompatActivity activity) {
            SleepTimerBuilder builder = new SleepTimerBuilder();
            builder.dialog = new SleepTimerDialog();
            builder.dialog.activityRef = new WeakReference<>(activity);
            return builder;
        }

        public SleepTimerBuilder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public SleepTimerBuilder setTextColor(@ColorInt int textColor) {
            dialog.textColor = textColor;
            return this;
        }

        public SleepTimerBuilder setTimerMinutes(int timerMinutes) {
            dialog.timerMinutes = timerMinutes;
            return this;
        }

        public SleepTimerBuilder setTranslucent(boolean translucent) {
            dialog.translucent = translucent;
            return this;
        }

        public SleepTimerBuilder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public SleepTimerBuilder setIconRes(@DrawableRes int iconRes) {
            dialog.iconRes = iconRes;
            return this;
        }

        public SleepTimerBuilder setCancelable(boolean cancelable) {
            dialog.cancelable = cancelable;
            return this;
        }

        public SleepTimerBuilder setCallback(SleepTimerCallback callback) {
            dialog.callback = callback;
            return this;
        }

        /**
         * Returns when the flag is already set. Otherwise it adds the fragment under a fixed tag
         * with a plain commit, which needs activityRef to still hold the activity.
         */
        public void show() {
            if (dialog.isShowing)
                return;

            FragmentTransaction transaction = dialog.activityRef.get().getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "alert_dialog_fragment");
            transaction.commit();
        }
    }

    public SleepTimerDialog() {
        //Required empty constructor for DialogFragment
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_sleep_timer, container, false);
        // A transparent window background leaves the root view's own background as the dialog's
        // visible edge.
        Window window = getDialog().getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both calls use binding, which is only assigned above, so neither can run before
        // onCreateView.
        setupListeners();
        updateViews();

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Cleared before the callback runs, so the callback can show a new timer dialog without
        // the old flag blocking it.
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
     * Applies the configured texts, timer value and colours to the views.
     */
    private void updateViews() {
        if (activityRef == null)
            return;

        binding.tvTitle.setText(title);
        binding.tvMessage.setText(message);

        // The label reads the bar's progress back rather than timerMinutes, so it matches whatever
        // value the bar accepted. With 30 it reads "30 min.", and Locale.ENGLISH keeps the digits
        // the same on every device locale.
        if (timerMinutes > 0) {
            binding.sbTimer.setProgress(timerMinutes);
            binding.tvTimer.setText(String.format(Locale.ENGLISH, "%d min.", binding.sbTimer.getProgress()));
        }

        // The text colour tints the icon, the title, the timer label, the message and all three
        // button labels together.
        if (textColor != 0) {
            if (iconRes != 0)
                binding.ivIcon.setImageDrawable(DrawableTinter.tint(ContextCompat.getDrawable(activityRef.get(), iconRes), textColor));
            else
                binding.ivIcon.setVisibility(View.GONE);
            binding.tvTitle.setTextColor(textColor);
            binding.tvTimer.setTextColor(textColor);
            binding.tvMessage.setTextColor(textColor);
            binding.btnSet.setTextColor(textColor);
            binding.btnTurnOff.setTextColor(textColor);
            binding.btnCancel.setTextColor(textColor);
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

    public void setupListeners() {
        binding.sbTimer.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(final CircularSeekBar circularSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(final CircularSeekBar circularSeekBar) {
            }

            @Override
            public void onProgressChanged(final CircularSeekBar circularSeekBar, final int progress, final boolean fromUser) {
                // Only user drags update the label here; updateViews labels the initial value
                // itself.
                if (fromUser)
                    binding.tvTimer.setText(String.format(Locale.ENGLISH, "%d min.", binding.sbTimer.getProgress()));
            }
        });
        binding.btnSet.setOnClickListener(v -> {
            if (callback != null)
                callback.onTimerConfirmed(binding.sbTimer.getProgress());
            SleepTimerDialog.this.dismissAllowingStateLoss();
        });
        binding.btnTurnOff.setOnClickListener(v -> {
            if (callback != null)
                callback.onTimerTurnedOff();
            // Dismissal with state loss allowed avoids an exception after the activity has saved
            // its state, and it leads on to callback.onDismiss.
            SleepTimerDialog.this.dismissAllowingStateLoss();
        });
        binding.btnCancel.setOnClickListener(v -> {
            if (callback != null)
                callback.onTimerCancelled();
            // Cancelling reports onTimerCancelled and then, through the dismissal, onDismiss.
            SleepTimerDialog.this.dismissAllowingStateLoss();
        });
    }
}
