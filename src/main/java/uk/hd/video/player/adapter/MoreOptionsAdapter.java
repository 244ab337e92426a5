/*
 * Shows one row for each PlaybackOption in a player's options menu. Each row reads the option's
 * current state from PlayerSettings, and the sleep timer row also runs the countdown.
 * onBindViewHolder turns the row position into an option with PlaybackOption.fromCode and takes
 * the icon and label from parallel arrays: mode options index them by the stored setting, toggle
 * options by position. Tapping a row's icon hands the option to the OptionClickListener and
 * rebinds that row so it shows the new setting. The single CountDownTimer field is shared across
 * binds of the sleep timer row and calls the SleepTimerListener when the countdown ends.
 */
package uk.hd.video.player.adapter;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.MoreOptionsItemBinding;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.controls.PlayerControlsView.PlaybackOption;
import uk.hd.video.player.util.TimeFormatter;

public class MoreOptionsAdapter extends RecyclerView.Adapter<MoreOptionsAdapter.MoreOptionsViewHolder> {

    /**
     * The label and icon arrays of each mode run in parallel, and the stored setting picks the
     * same index in both. A rotation value must therefore lie in 0 to 2, a resize value in 0 to 3,
     * and a repeat mode in 0 to 4.
     */
    public static final String[] ROTATION_LABELS = {"Auto Rotate", "Portrait Lock", "Landscape Lock"};
    private static final int[] ROTATION_ICONS = {R.drawable.ic_auto_rotate, R.drawable.ic_portrait, R.drawable.ic_landscape};
    public static final String[] RESIZE_LABELS = {"Best Fit", "Fill Screen", "Stretch", "100%"};
    private static final int[] RESIZE_ICONS = {R.drawable.ic_fit, R.drawable.ic_fill, R.drawable.ic_stretch, R.drawable.ic_100};
    private static final String[] TOGGLE_LABELS = {"Popup Play", "Background Play", "Night Mode", "Sleep Timer", "Mute"};
    private static final int[] TOGGLE_ICONS = {R.drawable.ic_popup, R.drawable.ic_background_play, R.drawable.ic_night_mode, R.drawable.ic_timer, R.drawable.ic_mute};
    /**
     * Has one entry fewer than TOGGLE_ICONS because popup play has no selected icon, so it is
     * indexed by position minus 4 rather than minus 3.
     */
    private static final int[] TOGGLE_SELECTED_ICONS = {R.drawable.ic_background_play_selected, R.drawable.ic_night_mode_selected, R.drawable.ic_timer_selected, R.drawable.ic_mute_selected};

    public static final String[] REPEAT_LABELS = {"Shuffle", "Play Single", "Loop Single", "Play All", "Loop All"};
    public static final int[] REPEAT_ICONS = {R.drawable.ic_shuffle, R.drawable.ic_play_single, R.drawable.ic_loop_single, R.drawable.ic_play_all, R.drawable.ic_loop_all};

    private PlayerSettings settings;
    /**
     * Only one countdown is referenced at a time; each new one cancels the one before it.
     */
    private CountDownTimer sleepTimer;
    private OptionClickListener optionListener;
    private SleepTimerListener sleepTimerListener;

    public MoreOptionsAdapter(AppCompatActivity activity) {
        settings = new PlayerSettings(activity);
    }

    @Override
    public int getItemCount() {
        // There is one row per enum constant, so a new constant adds a row and needs matching
        // entries in the arrays its case reads.
        return PlaybackOption.values().length;
    }

    @Override
    public MoreOptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MoreOptionsItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_more_options, parent, false);

        return new MoreOptionsViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(MoreOptionsViewHolder holder, int position) {

        MoreOptionsItemBinding binding = holder.binding;
        int holderPosition = holder.getAdapterPosition();
        // fromCode receives the adapter position, so the row order follows the enum codes.
        PlaybackOption playbackOption = PlaybackOption.fromCode(holderPosition);

        switch (playbackOption) {

            case SCREEN_ROTATION:
                int rotation = settings.getScreenRotation();
                binding.optionIcon.setImageResource(ROTATION_ICONS[rotation]);
                binding.optionLabel.setText(ROTATION_LABELS[rotation]);
                binding.timerText.setVisibility(View.GONE);
                break;

            case SCREEN_RESIZE:
                int resize = settings.getScreenResize();
                binding.optionIcon.setImageResource(RESIZE_ICONS[resize]);
                binding.optionLabel.setText(RESIZE_LABELS[resize]);
                binding.timerText.setVisibility(View.GONE);
                break;

            case REPEAT_MODE:
                int repeatMode = settings.getRepeatMode();
                binding.optionIcon.setImageResource(REPEAT_ICONS[repeatMode]);
                binding.optionLabel.setText(REPEAT_LABELS[repeatMode]);
                binding.timerText.setVisibility(View.GONE);
                break;

            // Toggle options follow the three mode options; popup play has no selected icon
            case POPUP_PLAY:

                binding.optionIcon.setImageResource(TOGGLE_ICONS[holderPosition - 3]);
                binding.optionLabel.setText(TOGGLE_LABELS[holderPosition - 3]);
                binding.timerText.setVisibility(View.GONE);
                break;

            case BACKGROUND_PLAY:

                // The toggle arrays assume positions 3 to 7 run in TOGGLE_LABELS order. Background
                // play at position 4 therefore reads label 4 - 3 = 1 and selected icon 4 - 4 = 0,
                // which are both its own entries.
                binding.optionLabel.setText(TOGGLE_LABELS[holderPosition - 3]);
                if (settings.isBackgroundMode())
                    binding.optionIcon.setImageResource(TOGGLE_SELECTED_ICONS[holderPosition - 4]);
                else
                    binding.optionIcon.setImageResource(TOGGLE_ICONS[holderPosition - 3]);
                binding.timerText.setVisibility(View.GONE);
                break;

            case NIGHT_MODE:

                binding.optionLabel.setText(TOGGLE_LABELS[holderPosition - 3]);
                if (settings.isNightMode())
                    binding.optionIcon.setImageResource(TOGGLE_SELECTED_ICONS[holderPosition - 4]);
                else
                    binding.optionIcon.setImageResource(TOGGLE_ICONS[holderPosition - 3]);
                binding.timerText.setVisibility(View.GONE);
                break;

            case SLEEP_TIMER:

                binding.optionLabel.setText(TOGGLE_LABELS[holderPosition - 3]);
                long remaining = 0;
                // Only zero and positive durations have a branch. A negative duration matches
                // neither and leaves the icon and timer text as they were last bound.
                if (settings.getSleepTimerDuration() == 0) {
                    // A countdown still running from before the timer was turned off must not
                    // close the player.
                    if (sleepTimer != null) sleepTimer.cancel();
                    binding.optionIcon.setImageResource(TOGGLE_ICONS[holderPosition - 3]);
                    binding.timerText.setVisibility(View.GONE);
                } else if (settings.getSleepTimerDuration() > 0) {
                    // The remaining time is derived from the stored start and duration, so it
                    // stays correct across rebinds. For example, a start of 10,000 ms, a duration
                    // of 60,000 ms and a current time of 40,000 ms leave 30,000 ms, which is shown
                    // and then counted down in 1 s ticks.
                    remaining = (settings.getSleepTimerStart() + settings.getSleepTimerDuration()) - System.currentTimeMillis();
                    if (remaining > 0) {
                        binding.optionIcon.setImageResource(TOGGLE_SELECTED_ICONS[holderPosition - 4]);
                        binding.timerText.setVisibility(View.VISIBLE);
                        binding.timerText.setText(TimeFormatter.formatDuration(remaining));

                        // Each bind of this row, including the rebind after a tap, cancels the old
                        // countdown and restarts it from the freshly computed remaining time, so
                        // two countdowns never both reach onFinish.
                        if (sleepTimer != null) sleepTimer.cancel();
                        sleepTimer = new CountDownTimer(remaining, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                binding.timerText.setText(TimeFormatter.formatDuration(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {
                                // Clearing the stored start and duration makes the next bind take
                                // the duration-0 branch and show the idle icon.
                                sleepTimer = null;
                                settings.setSleepTimerDuration(0);
                                settings.setSleepTimerStart(0);
                                binding.optionIcon.setImageResource(TOGGLE_ICONS[holderPosition - 3]);
                                binding.timerText.setVisibility(View.GONE);

                                if (sleepTimerListener != null) sleepTimerListener.onSleepTimerFinished();
                            }
                        }.start();

                    } else {
                        // This branch handles a timer that ran out while no countdown was
                        // watching. The row and the stored values are reset, but the
                        // SleepTimerListener is not called.
                        binding.optionIcon.setImageResource(TOGGLE_ICONS[holderPosition - 3]);
                        binding.timerText.setVisibility(View.GONE);
                        settings.setSleepTimerDuration(0);
                        settings.setSleepTimerStart(0);
                    }
                }
                break;

            case MUTE_VOLUME:

                binding.optionLabel.setText(TOGGLE_LABELS[holderPosition - 3]);
                if (settings.isMuteVolume())
                    binding.optionIcon.setImageResource(TOGGLE_SELECTED_ICONS[holderPosition - 4]);
                else
                    binding.optionIcon.setImageResource(TOGGLE_ICONS[holderPosition - 3]);
                binding.timerText.setVisibility(View.GONE);
                break;
        }

        // Only the icon carries the click. With no listener set, a tap does nothing, not even a
        // rebind. notifyItemChanged comes after the listener so the rebind reads any setting the
        // listener changed.
        binding.optionIcon.setOnClickListener(v -> {
            if (optionListener != null) {
                optionListener.onOptionClick(playbackOption);
                notifyItemChanged(holderPosition);
            }
        });
    }

    public void setOptionListener(OptionClickListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setSleepTimerListener(SleepTimerListener sleepTimerListener) {
        this.sleepTimerListener = sleepTimerListener;
    }

    class MoreOptionsViewHolder extends RecyclerView.ViewHolder {

        MoreOptionsItemBinding binding;

        MoreOptionsViewHolder(MoreOptionsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OptionClickListener {

        void onOptionClick(PlaybackOption option);
    }

    public interface SleepTimerListener {

        void onSleepTimerFinished();
    }
}
