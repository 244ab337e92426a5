/*
 * Shows the playing video in a floating overlay window managed by a PlayerService, and turns taps,
 * drags, horizontal swipes and pinches on it into playback and layout changes. Builder.create
 * makes the controller, setItem stores the item, and build inflates the layout, adds the window
 * and shows the gesture guideline. onTouch then sorts each touch sequence into a tap, a window
 * move or a swipe seek, and the scale callbacks resize the window. Delayed messages on one
 * PopupHandler drive the progress refresh loop and the timed hiding of the controls, the guideline
 * and the seek label. Boolean fields such as controlsVisible and paused are shared between these
 * paths.
 */
package uk.hd.video.player.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.VideoPlayerBinding;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.services.PlayerService;
import uk.hd.video.player.types.GestureMode;
import uk.hd.video.player.types.SwipeDirection;
import uk.hd.video.player.ui.activities.PlayerActivity;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.TimeFormatter;
import uk.hd.video.player.util.VersionUtils;
import uk.hd.video.player.utils.animation.Animations;
import uk.hd.video.player.adapter.MoreOptionsAdapter;

/**
 * The controller is its own touch listener, surface callback and scale listener, so every callback
 * reads and writes the same fields.
 */
public class PopupPlayerController implements View.OnTouchListener, SurfaceHolder.Callback,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Message codes for PopupHandler; each code is also used to cancel or test for a pending
     * message of that kind.
     */
    private static final int HANDLER_HIDE = 2327;
    private static final int HANDLER_PROGRESS = 2326;
    private static final int HANDLER_HIDE_SEEK_LABEL = 2265;
    private static final int HANDLER_HIDE_GUIDELINE = 2526;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private MediaItem currentItem;
    /**
     * Every service call dereferences this with get() and does not check for null, so the
     * controller relies on the service outliving it.
     */
    private WeakReference<PlayerService> serviceRef;
    private PopupHandler handler;

    // Player controls
    private VideoPlayerBinding binding;
    private ScaleGestureDetector scaleDetector;

    private SurfaceHolder surfaceHolder;
    private boolean controlsVisible;
    private boolean guidelineVisible;
    /**
     * Set by seekByDistance and cleared on ACTION_UP, which then resumes playback and restarts the
     * timers only if a swipe seek really moved the position.
     */
    private boolean seekStarted;
    /**
     * Set only by the play/pause button; the seek bar and swipe seeks pause playback themselves,
     * and they read this afterwards to decide whether to resume.
     */
    private boolean paused;
    private boolean isShowing;
    /**
     * Mirrors which flag set makeFocusable and makeNotFocusable last wrote, so each of them calls
     * updateViewLayout only when the state actually changes.
     */
    private boolean isFocusable;
    private long touchDownTime;

    // Touch handling
    private float downRawX = -1;
    /**
     * Raw screen coordinates of the ACTION_DOWN; dragWindow measures the whole drag from here
     * instead of adding up per-event deltas.
     */
    private float downRawY = -1;
    /**
     * Window position at ACTION_DOWN, which dragWindow offsets by the finger's travel.
     */
    private float startX = -1;
    private float startY = -1;
    /**
     * Reference x for measuring the next swipe-seek step; it is reset after each step so steps add
     * up instead of being measured from the first touch.
     */
    private float seekStartRawX = -1;
    private int touchSlop;
    /**
     * Pinch factor accumulated across one scale gesture, kept between 0.1 and 5.0 and reset to 1
     * when the gesture ends.
     */
    private double scale = 1.0f;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Initial window size from createWindow; resizeWindow measures its control-visibility
     * thresholds against this width, not against the current width.
     */
    private int baseWidth;
    private int baseHeight;
    /**
     * NONE until a move is classified as MOVE or SEEK; it is reset to NONE on every ACTION_DOWN
     * and on ACTION_UP.
     */
    private GestureMode gestureMode = GestureMode.NONE;

    private int screenWidth;
    private int screenHeight;
    /**
     * Playback position, in ms, at which the current seek began, used for the +/- part of the seek
     * label; -1 means no seek is under way.
     */
    private int seekBasePosition = -1;
    private PlayerSettings settings;

    /**
     * setItem must be called before build, because build runs setupViews, which sets the title
     * from the item once.
     */
    public static class Builder {

        private PopupPlayerController controller;

        /**
         * Creates the controller and binds it to the service; no view or window exists until build
         * is called.
         */
        public static Builder create(PlayerService service) {
            Builder builder = new Builder();
            builder.controller = new PopupPlayerController(service);
            return builder;
        }

        public Builder setItem(MediaItem currentItem) {
            controller.currentItem = currentItem;
            return this;
        }

        /**
         * Inflates the views, adds the overlay window and attaches the listeners, then starts the
         * guideline fade-in, which hides itself 3 seconds later.
         */
        public PopupPlayerController build() {
            controller.setupViews();
            controller.showGuideline();
            return controller;
        }
    }

    /**
     * Private so that instances come only through Builder. Reads the touch slop from the service
     * context and creates the handler bound to this controller.
     */
    private PopupPlayerController(PlayerService service) {
        this.serviceRef = new WeakReference<>(service);
        settings = new PlayerSettings(serviceRef.get());

        // Touch handling for seeking and popup player motion
        this.touchSlop = ViewConfiguration.get(service).getScaledTouchSlop();

        // Adds, updates and removes the overlay window in createWindow, resizeWindow, dragWindow,
        // the focus methods and close.
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The handler keeps only a weak reference back to this controller, so pending delayed
        // messages do not hold it in memory.
        handler = new PopupHandler(this);
    }

    /**
     * Fades the control layer out over 300 ms; does nothing if the controls are already hidden.
     */
    public void hideControls() {
        if (controlsVisible) {
            Animations.AnimatorBuilder animatorBuilder = Animations.animate(binding.lytPopupControls).builder();
            animatorBuilder.alpha(1f, 0f);
            animatorBuilder.duration(300);
            // State changes happen only when the fade ends, so controlsVisible stays true during
            // the 300 ms fade and a second call in that time starts another fade.
            animatorBuilder.onEnd(() -> {
                controlsVisible = false;
                handler.removeMessages(HANDLER_PROGRESS);
                binding.lytPopupControls.setVisibility(View.GONE);
            });
        }

    }

    /**
     * Fades the guideline out over 300 ms; it is normally triggered by the HANDLER_HIDE_GUIDELINE
     * message that showGuideline schedules.
     */
    public void hideGuideline() {
        if (guidelineVisible) {
            Animations.AnimatorBuilder animatorBuilder = Animations.animate(binding.lytGuideline).builder();
            animatorBuilder.alpha(1f, 0f);
            animatorBuilder.duration(300);
            animatorBuilder.onEnd(() -> {
                guidelineVisible = false;
                binding.lytGuideline.setVisibility(View.GONE);
                // Restores full opacity after hiding, because onTouch later shows the guideline by
                // setting it VISIBLE with no fade-in, and it would otherwise stay transparent.
                binding.lytGuideline.setAlpha(1f);
            });
        }
    }

    /**
     * Fades the guideline in from the onReady callback, marks it visible when the animation
     * starts, and schedules it to hide after 3 seconds.
     */
    public void showGuideline() {
        if (!guidelineVisible) {
            Animations.animate(binding.lytGuideline).onReady(animations -> {
                final Animations.AnimatorBuilder animatorBuilder = animations.builder();
                animatorBuilder.alpha(0f, 1f);
                animatorBuilder.duration(300);
                animatorBuilder.onStart(() -> {
                    guidelineVisible = true;
                    handler.sendEmptyMessageDelayed(HANDLER_HIDE_GUIDELINE, 3000);
                    binding.lytGuideline.setVisibility(View.VISIBLE);
                });
            });
        }
    }

    /**
     * Computes the starting size, creates the overlay layout parameters and adds the inflated root
     * to the window manager; the binding must already exist.
     */
    private void createWindow() {
        // The popup starts at 80% of the getScreenWidth value in width and 28% of the
        // getScreenHeight value in height. A value of 1080 gives 864 px.
        baseWidth = (int) (ScreenUtils.getScreenWidth(
                serviceRef.get(),
                ScreenUtils.DimensionUnit.PIXEL,
                true) * 0.8f);
        baseHeight = (int) (ScreenUtils.getScreenHeight(
                serviceRef.get(),
                ScreenUtils.DimensionUnit.PIXEL,
                true) * 0.28f);

        // TYPE_APPLICATION_OVERLAY is the overlay type allowed on Android 8.0 and later, where
        // TYPE_PHONE can no longer be used for windows that draw over other apps.
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window through to the apps behind it.
        this.layoutParams = new WindowManager.LayoutParams(
                baseWidth,
                baseHeight,
                VersionUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // With BOTTOM and START gravity these are offsets from the bottom-left corner, so the
        // window starts 50 px in from the left edge and 50 px up from the bottom.
        this.layoutParams.x = 50;
        this.layoutParams.y = 50;
        // Because y is measured from the bottom, dragWindow subtracts the finger's downward travel
        // from y.
        this.layoutParams.gravity = Gravity.BOTTOM | Gravity.START;

        this.windowManager.addView(binding.getRoot(), layoutParams);
    }

    /**
     * Replaces any pending hide with a new one, so the controls disappear 6 seconds after the most
     * recent interaction.
     */
    private void scheduleHide() {
        handler.removeMessages(HANDLER_HIDE);
        handler.sendEmptyMessageDelayed(HANDLER_HIDE, 6000);
    }

    /**
     * Must run before any other use of binding. It inflates the layout without a parent because
     * the window manager becomes its parent in createWindow.
     */
    private void setupViews() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(serviceRef.get()), R.layout.view_popup_window, null, false);

        createWindow();
        // Called in this order from the initial state, where isFocusable is false: the first call
        // writes the focusable flags, and the second replaces them with FLAG_NOT_FOCUSABLE. The
        // window therefore starts not focusable, with isFocusable false.
        makeFocusable();
        makeNotFocusable();

        isShowing = true;

        // Screen size is taken once here; resizeWindow and clampPosition keep using these values
        // even if the screen size changes later.
        scaleDetector = new ScaleGestureDetector(serviceRef.get(), this);
        screenWidth = (int) ScreenUtils.getScreenWidth(serviceRef.get(), ScreenUtils.DimensionUnit.PIXEL, true);
        screenHeight = (int) ScreenUtils.getScreenHeight(serviceRef.get(), ScreenUtils.DimensionUnit.PIXEL, true);

        updateTitle();
        updateButtonStates();
        setupListeners();
    }

    private void updateTitle() {
        if (currentItem != null) {
            binding.tvTitle.setText(currentItem.getTitle());
        }
    }

    /**
     * Syncs the background-play, night-mode, mute and repeat icons with the saved settings, so the
     * popup opens showing the stored state.
     */
    private void updateButtonStates() {
        if (settings.isBackgroundMode()) {
            binding.ivBackgroundPlay.setImageResource(R.drawable.ic_background_play_selected);
        } else {
            binding.ivBackgroundPlay.setImageResource(R.drawable.ic_background_play);
        }

        if (settings.isNightMode()) {
            binding.vNightMode.setVisibility(View.VISIBLE);
            binding.ivNightMode.setImageResource(R.drawable.ic_night_mode_selected);
        } else {
            binding.vNightMode.setVisibility(View.INVISIBLE);
            binding.ivNightMode.setImageResource(R.drawable.ic_night_mode);
        }

        if (settings.isMuteVolume()) {
            binding.ivMute.setImageResource(R.drawable.ic_mute_selected);
        } else {
            binding.ivMute.setImageResource(R.drawable.ic_mute);
        }

        // The repeat mode is used directly as an array index; the repeat button keeps it in the
        // range 0 to 4.
        binding.ivRepeatMode.setImageResource(MoreOptionsAdapter.REPEAT_ICONS[settings.getRepeatMode()]);
    }

    /**
     * onTouch calls performClick on ACTION_DOWN, which is what this lint suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        binding.root.setOnTouchListener(this);
        binding.svVideo.getHolder().addCallback(this);
        binding.lytTop.setOnClickListener(v -> scheduleHide());
        // Outside background mode, closing the popup also stops playback; in background mode only
        // the window goes away.
        binding.ibnClose.setOnClickListener(v -> {
            if (!settings.isBackgroundMode()) {
                serviceRef.get().stopPlayback();
            }
            close();
        });

        // Hands playback to PlayerActivity while the service keeps playing. The popup window
        // itself is not closed here.
        binding.ibnFullScreen.setOnClickListener((View v) -> {
            MediaPlayer mediaPlayer = serviceRef.get().getMediaPlayer();
            if (mediaPlayer != null) {
                // Detaches the player's output from the popup surface; a null player skips this
                // step.
                mediaPlayer.setDisplay(null);
            }

            Intent intent = new Intent(serviceRef.get(), PlayerActivity.class);

            // Create a Bundle to send additional extras
            Bundle bundle = new Bundle();
            // The playlist index is always sent. The item's content URI and the
            // launched_from_service flag are added only when the service reports standalone mode.
            bundle.putInt("media_index", serviceRef.get().getPlaylistIndex());
            if (serviceRef.get().isStandalone()) {
                intent.setData(currentItem.getContentUri());
                bundle.putBoolean("launched_from_service", true);
            }
            intent.putExtra("intent_bundle", bundle);

            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context,
            // which has no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            serviceRef.get().startActivity(intent);

            // If video was paused, start it again
            if (!serviceRef.get().isPlaying()) {
                serviceRef.get().play();
            }
        });

        binding.ivBackgroundPlay.setOnClickListener(v -> {
            scheduleHide();
            if (settings.isBackgroundMode()) {
                binding.ivBackgroundPlay.setImageResource(R.drawable.ic_background_play);
                settings.setBackgroundMode(false);
            } else {
                binding.ivBackgroundPlay.setImageResource(R.drawable.ic_background_play_selected);
                settings.setBackgroundMode(true);
            }
            serviceRef.get().updateNotification();
        });

        // Steps the repeat mode through 0, 1, 2, 3, 4 and back to 0. For example, mode 4 wraps to
        // 0 and mode 2 becomes 3. The icon is then read from the saved value.
        binding.ivRepeatMode.setOnClickListener(v -> {
            scheduleHide();
            int repeatMode = settings.getRepeatMode();
            if (repeatMode >= 4) settings.setRepeatMode(0);
            else settings.setRepeatMode(++repeatMode);
            binding.ivRepeatMode.setImageResource(MoreOptionsAdapter.REPEAT_ICONS[settings.getRepeatMode()]);
        });

        binding.ivNightMode.setOnClickListener(v -> {
            scheduleHide();
            if (settings.isNightMode()) {
                binding.ivNightMode.setImageResource(R.drawable.ic_night_mode);
                settings.setNightMode(false);
                binding.vNightMode.setVisibility(View.INVISIBLE);
            } else {
                binding.ivNightMode.setImageResource(R.drawable.ic_night_mode_selected);
                settings.setNightMode(true);
                binding.vNightMode.setVisibility(View.VISIBLE);
            }
        });

        binding.ivMute.setOnClickListener(v -> {
            scheduleHide();
            if (settings.isMuteVolume()) {
                binding.ivMute.setImageResource(R.drawable.ic_mute);
                settings.setMuteVolume(false);
                serviceRef.get().unmute();
            } else {
                binding.ivMute.setImageResource(R.drawable.ic_mute_selected);
                settings.setMuteVolume(true);
                serviceRef.get().mute();
            }
        });

        binding.lytBottom.setOnClickListener(v -> scheduleHide());
        // In repeat mode 0 both next and previous ask the service for shuffle navigation instead
        // of moving in order.
        binding.ibnNext.setOnClickListener(v -> {
            scheduleHide();

            if (settings.getRepeatMode() == 0) {
                serviceRef.get().navigate(PlayerService.NavigationMode.Shuffle, false);
            } else {
                serviceRef.get().navigate(PlayerService.NavigationMode.Next, false);
            }
        });
        binding.ibnPrevious.setOnClickListener(v -> {
            scheduleHide();
            if (settings.getRepeatMode() == 0) {
                serviceRef.get().navigate(PlayerService.NavigationMode.Shuffle, false);
            } else {
                serviceRef.get().navigate(PlayerService.NavigationMode.Previous, false);
            }
        });

        // Jumps back 10 seconds. If that would reach zero or below, it seeks to 0 with no label;
        // for example, a position of 7000 ms seeks to 0.
        binding.ibnBackward.setOnClickListener(v -> {
            scheduleHide();
            if (serviceRef.get().getPosition() - 10000 > 0) {
                showSeekLabel("-10s");
                serviceRef.get().seek(serviceRef.get().getPosition() - 10000);
            } else {
                serviceRef.get().seek(0);
            }
        });

        // Jumps forward 10 seconds. If that would reach the duration or beyond, it seeks to the
        // end with no label.
        binding.ibnForward.setOnClickListener(v -> {
            scheduleHide();
            if (serviceRef.get().getPosition() + 10000 < serviceRef.get().getDuration()) {
                showSeekLabel("+10s");
                serviceRef.get().seek(serviceRef.get().getPosition() + 10000);
            } else {
                serviceRef.get().seek(serviceRef.get().getDuration());
            }
        });
        // Reads the service's current playing state instead of the icon, so the toggle stays
        // correct even if playback changed elsewhere. showControls then restarts the progress loop
        // and the hide timer.
        binding.ibnPlayPause.setOnClickListener((View v) -> {
            scheduleHide();
            if (serviceRef.get().isPlaying()) {
                binding.ibnPlayPause.setImageResource(R.drawable.ic_play);
                // Records that the user chose to pause, so the resume steps after seek-bar and
                // swipe seeks leave playback paused.
                paused = true;
                serviceRef.get().pause(true);
            } else {
                binding.ibnPlayPause.setImageResource(R.drawable.ic_pause);
                paused = false;
                serviceRef.get().play();
            }

            showControls();
        });

        binding.tvEndTime.setOnClickListener(v -> scheduleHide());

        // The seek bar uses a per-mille scale: progress 0 to 1000 maps linearly onto 0 to the
        // duration in ms.
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress,
                                          boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                long duration = serviceRef.get().getDuration();
                // The multiplication is done in long. For example, progress 250 with a duration of
                // 200000 ms gives 250 * 200000 / 1000 = 50000 ms.
                long newPosition = progress * duration / 1000L;

                // -1 means no base yet. The first user change becomes the base for the +/- label,
                // and onStopTrackingTouch or ACTION_UP in onTouch resets it.
                if (seekBasePosition == -1) {
                    seekBasePosition = (int) newPosition;
                }

                // Distance from where this drag began. With a base of 50000 and a new position of
                // 42000 the label reads "-" followed by 8000 ms formatted.
                int forwardOrBack = (int) (newPosition - seekBasePosition);

                showSeekLabel((forwardOrBack < 0 ? "-" : "+")
                        + TimeFormatter.formatDuration(Math.abs(forwardOrBack))
                        + "\n"
                        + TimeFormatter.formatDuration(newPosition)
                        + " / "
                        + TimeFormatter.formatDuration(duration));

                binding.tvCurrentTime.setText(TimeFormatter.formatDuration(newPosition));
                // Seeks on every change while dragging, not only on release.
                serviceRef.get().seek((int) newPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses while the thumb is dragged and stops both the hide timer and the progress
                // loop, so neither moves the bar or hides it under the finger.
                serviceRef.get().pause(false);
                handler.removeMessages(HANDLER_HIDE);
                handler.removeMessages(HANDLER_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the progress loop and the hide timer that onStartTrackingTouch
                // cancelled.
                handler.sendEmptyMessage(HANDLER_PROGRESS);

                if (!handler.hasMessages(HANDLER_HIDE)) {
                    handler.sendEmptyMessageDelayed(HANDLER_HIDE, 6000);
                }

                // Resume playback unless the user paused it
                if (!paused) {
                    serviceRef.get().play();
                }
                // Clears the base so that the next drag measures its +/- offset from its own first
                // position.
                seekBasePosition = -1;
            }
        });
    }

    /**
     * Fades the controls in if they are hidden, or makes sure the progress loop is running if they
     * are already visible. Either way it syncs the play/pause icon, refreshes progress at once and
     * restarts the 6-second hide timer.
     */
    private void showControls() {
        if (!controlsVisible) {
            Animations.animate(binding.lytPopupControls).onReady(animations -> {
                final Animations.AnimatorBuilder animatorBuilder = animations.builder();
                animatorBuilder.alpha(0f, 1f);
                animatorBuilder.duration(300);
                animatorBuilder.onStart(() -> {
                    controlsVisible = true;
                    handler.sendEmptyMessage(HANDLER_PROGRESS);
                    binding.lytPopupControls.setVisibility(View.VISIBLE);
                });
            });
        } else {
            // Checking first avoids queuing a second progress loop alongside one that is already
            // pending.
            if (!handler.hasMessages(HANDLER_PROGRESS)) {
                handler.sendEmptyMessage(HANDLER_PROGRESS);
            }
        }

        if (serviceRef.get().isPlaying()) {
            binding.ibnPlayPause.setImageResource(R.drawable.ic_pause);
        } else {
            binding.ibnPlayPause.setImageResource(R.drawable.ic_play);
        }
        // Refreshes right away because the fade-in path starts the progress loop only when the
        // animation starts.
        updateProgress();
        scheduleHide();
    }

    private void toggleControls() {
        if (!controlsVisible) {
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * Pulls position, duration and buffering from the service and writes them to the seek bar and
     * time labels; PopupHandler calls this every 100 ms while the controls are visible and
     * playing.
     */
    public void updateProgress() {
        PlayerService service = serviceRef.get();
        long current = service.getPosition();
        long duration = service.getDuration();
        if (duration > 0) {
            // Skipped when the duration is 0 or less, which avoids dividing by zero. For example,
            // 50000 of 200000 ms sets progress 250.
            binding.seekBar.setProgress((int) (1000L * current / duration));
        }
        // The buffered percentage is multiplied by 10 to match the seek bar's per-mille scale: 45
        // percent becomes 450.
        int percent = service.getBufferedPercent() * 10;
        binding.seekBar.setSecondaryProgress(percent);
        binding.tvEndTime.setText(TimeFormatter.formatDuration(duration));

        // While the service reports completion, the current time reads zero instead of the position.
        if (service.isCompleted()) {
            binding.tvCurrentTime.setText(TimeFormatter.formatDuration(0));
        } else {
            binding.tvCurrentTime.setText(TimeFormatter.formatDuration(current));
        }
    }

    /**
     * Multiplies the running factor by each step's factor and clamps it. The target size is
     * computed from the window's current size, not from baseWidth; it is only applied in
     * onScaleEnd.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        scale *= scaleDetector.getScaleFactor();
        // Keeps the window between one tenth and five times its size at the start of the pinch.
        scale = Math.max(0.1, Math.min(scale, 5.0));
        scaledWidth = (int) (binding.getRoot().getWidth() * scale);
        scaledHeight = (int) (binding.getRoot().getHeight() * scale);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    /**
     * Applies the size reached by the pinch once, then resets the factor so the next pinch starts
     * from the new size. For example, an 864 px wide window pinched by 1.5 asks for 1296 px, which
     * resizeWindow limits to the screen width.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {
        resizeWindow(scaledWidth, scaledHeight);
        scale = 1.0f;
    }

    /**
     * Every event goes to the scale detector first. Each touch sequence becomes a tap (toggle
     * controls), a drag in the upper half (move the window) or a horizontal swipe in the lower
     * half (seek). Returning true consumes the whole sequence.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (scaleDetector != null) scaleDetector.onTouchEvent(event);

        // The window is made focusable only while the touch falls inside its on-screen bounds and
        // is switched back to not focusable otherwise.
        Rect popupRect = getVisibleBounds(event);
        if (popupRect != null) {
            makeFocusable();
        } else {
            makeNotFocusable();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Records the down time, the raw point and the window position, which the MOVE
            // classification and dragWindow measure against.
            case MotionEvent.ACTION_DOWN:
                v.performClick();
                touchDownTime = System.currentTimeMillis();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = layoutParams.x;
                startY = layoutParams.y;
                gestureMode = GestureMode.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // While a pinch is in progress, move events are left to the scale detector so the
                // window neither moves nor seeks.
                if (scaleDetector.isInProgress()) return false;

                // Before a gesture is chosen this is the distance from the down point; after that
                // it is the distance from the last seek step.
                final float moved = (gestureMode == GestureMode.NONE ? event.getRawX() - downRawX : event.getRawX() - seekStartRawX);

                if (popupRect != null && gestureMode == GestureMode.NONE) {
                    // The upper half of the popup, touched for at least 100 ms, starts a window
                    // move. The lower half starts a seek once the finger has moved more than 100
                    // px sideways.
                    if (event.getRawY() < popupRect.top + (v.getHeight() / 2) && System.currentTimeMillis() - touchDownTime >= 100) {
                        gestureMode = GestureMode.MOVE;
                    } else if (Math.abs(moved) > 100 && event.getRawY() >= popupRect.top + (v.getHeight() / 2)) {
                        gestureMode = GestureMode.SEEK;

                        // Saves the seek starting point and base position, and stops the controls'
                        // timers so they stay up and the loop does not overwrite the label during
                        // the seek.
                        seekStartRawX = event.getRawX();
                        seekBasePosition = serviceRef.get().getPosition();
                        if (controlsVisible) {
                            handler.removeMessages(HANDLER_HIDE);
                            handler.removeMessages(HANDLER_PROGRESS);
                        }
                    }
                }

                // The guideline is shown without animation here; hideGuideline restores its alpha,
                // so it appears fully opaque.
                if (gestureMode != GestureMode.NONE && !controlsVisible) {
                    binding.lytGuideline.setVisibility(View.VISIBLE);
                }

                if (gestureMode == GestureMode.SEEK) {
                    // A step is taken only after moving more than touchSlop. moved was computed
                    // before the mode changed, so the first step uses the whole distance from the
                    // down point.
                    if (moved > touchSlop) {
                        seekByDistance(moved, SwipeDirection.RIGHT);
                        // Resetting the reference half a slop behind the finger means the next
                        // step needs only about half a slop of further travel. With a slop of 16
                        // and rawX 500 the reference becomes 492, so the next step comes past 508.
                        seekStartRawX = event.getRawX() - touchSlop / 2;
                    } else if (moved < -touchSlop) {
                        seekByDistance(-moved, SwipeDirection.LEFT);
                        seekStartRawX = event.getRawX() + touchSlop / 2;
                    }
                } else if (gestureMode == GestureMode.MOVE) {
                    dragWindow(v, event);
                }

                break;

            // Ends any gesture: a touch that never became MOVE or SEEK counts as a tap and toggles
            // the controls.
            case MotionEvent.ACTION_UP:
                binding.lytGuideline.setVisibility(View.GONE);

                if (gestureMode == GestureMode.NONE) {
                    toggleControls();
                } else {
                    gestureMode = GestureMode.NONE;
                }

                // Only a swipe that actually seeked resumes playback, unless the user had paused,
                // and it restarts the timers that were stopped when the seek began.
                if (seekStarted) {
                    seekStarted = false;

                    if (!paused) {
                        serviceRef.get().play();
                    }

                    if (controlsVisible) {
                        handler.sendEmptyMessage(HANDLER_PROGRESS);

                        if (!handler.hasMessages(HANDLER_HIDE)) {
                            handler.sendEmptyMessageDelayed(HANDLER_HIDE, 6000);
                        }
                    }
                }

                // Clears the seek base after every release, including a release that ends a tap or
                // a move.
                seekBasePosition = -1;
                break;
        }

        // Returning true here keeps the MOVE and UP events of this sequence coming to this
        // listener.
        return true;
    }

    /**
     * Attaches the service's player to the new surface so video renders in the popup.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (surfaceHolder != null) {
            try {
                MediaPlayer mediaPlayer = serviceRef.get().getMediaPlayer();
                // Any exception, including the one from a null player, is caught and printed, so a
                // surface created before the player exists does not crash.
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.getVideoWidth();
                mediaPlayer.getVideoHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * Clearing the holder makes setMediaItem skip attaching the player to a surface that no longer
     * exists.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = null;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Removes the window and clears the service's display. It does not stop playback; callers do
     * that first when needed.
     */
    public void close() {
        windowManager.removeView(binding.getRoot());
        serviceRef.get().clearDisplay();

        isShowing = false;
    }

    /**
     * Writing flags without FLAG_NOT_FOCUSABLE lets the window take focus while keeping outside
     * touches passed through.
     */
    private void makeFocusable() {
        if (!isFocusable) {
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            windowManager.updateViewLayout(binding.getRoot(), layoutParams);
            isFocusable = true;
        }
    }

    /**
     * FLAG_NOT_FOCUSABLE lets input go to the app behind the popup while the user is not touching
     * it.
     */
    private void makeNotFocusable() {
        if (isFocusable) {
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(binding.getRoot(), layoutParams);
            isFocusable = false;
        }
    }

    /**
     * Closes the popup at the end of playback in repeat mode 1, or in repeat mode 3 when the
     * current item is the last in the playlist. For example, index 4 of a 5-item playlist gives 4
     * + 1 == 5 and closes.
     */
    public void checkPlaybackEnded() {
        PlayerService service = serviceRef.get();
        // Because && binds tighter than ||, repeat mode 1 closes without any playlist check.
        if (settings.getRepeatMode() == 1 || settings.getRepeatMode() == 3 && service.getPlaylist() != null
                && service.getPlaylistIndex() + 1 == service.getPlaylist().size()) {
            if (!settings.isBackgroundMode()) {
                serviceRef.get().stopPlayback();
            }
            close();
        }
    }

    /**
     * Switches the title to the new item and, while a surface exists, attaches the player to it
     * again and refreshes the time display.
     */
    public void setMediaItem(MediaItem mediaItem) {
        currentItem = mediaItem;
        updateTitle();

        if (surfaceHolder != null) {
            try {
                MediaPlayer mediaPlayer = serviceRef.get().getMediaPlayer();
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.getVideoWidth();
                mediaPlayer.getVideoHeight();
                updateProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the text fully opaque and restarts a 500 ms countdown to the fade, so a rapid series
     * of seeks keeps the label visible until 500 ms after the last one.
     */
    private void showSeekLabel(String seekTime) {
        binding.tvInfo.setAlpha(1.0f);
        binding.tvInfo.setText(seekTime);

        handler.removeMessages(HANDLER_HIDE_SEEK_LABEL);
        if (!handler.hasMessages(HANDLER_HIDE_SEEK_LABEL)) {
            handler.sendEmptyMessageDelayed(HANDLER_HIDE_SEEK_LABEL, 500);
        }
    }

    /**
     * Fits the requested size within the screen while keeping its aspect ratio, moves the window
     * back on screen, chooses which controls fit, and applies the new size.
     */
    private void resizeWindow(int width, int height) {
        // Scales the height by the same ratio as the width. For example, 1296 x 453 on a 1080 px
        // wide screen becomes 1080 x 377, using integer division.
        if (width > screenWidth) {
            height = height * screenWidth / width;
            width = screenWidth;
        }

        if (height > screenHeight) {
            width = width * screenHeight / height;
            height = screenHeight;
        }

        // Called with the final size so the window's far edges are checked against the screen at
        // the new size.
        clampPosition(width, height);

        layoutParams.width = width;
        layoutParams.height = height;

        // 95% and 80% of baseWidth: 864 gives 820 and 691. At or above the first value all
        // controls show. At or above the second the side option groups hide. Below it the title,
        // navigation and progress hide as well.
        int fullControlsWidth = baseWidth * 95 / 100;
        int reducedControlsWidth = baseWidth * 80 / 100;

        // Controls made INVISIBLE still take up layout space; lytVideoProgress and the option
        // groups are made GONE, which frees their space.
        if (width >= fullControlsWidth) {
            binding.tvTitle.setVisibility(View.VISIBLE);
            binding.ibnPrevious.setVisibility(View.VISIBLE);
            binding.ibnNext.setVisibility(View.VISIBLE);
            binding.ibnBackward.setVisibility(View.VISIBLE);
            binding.ibnForward.setVisibility(View.VISIBLE);
            binding.lytVideoProgress.setVisibility(View.VISIBLE);

            binding.lytOptionLeft.setVisibility(View.VISIBLE);
            binding.lytOptionRight.setVisibility(View.VISIBLE);
        } else if (width >= reducedControlsWidth) {
            binding.tvTitle.setVisibility(View.VISIBLE);
            binding.ibnPrevious.setVisibility(View.VISIBLE);
            binding.ibnNext.setVisibility(View.VISIBLE);
            binding.ibnBackward.setVisibility(View.VISIBLE);
            binding.ibnForward.setVisibility(View.VISIBLE);
            binding.lytVideoProgress.setVisibility(View.VISIBLE);

            binding.lytOptionLeft.setVisibility(View.GONE);
            binding.lytOptionRight.setVisibility(View.GONE);
        } else {
            binding.tvTitle.setVisibility(View.INVISIBLE);
            binding.ibnPrevious.setVisibility(View.INVISIBLE);
            binding.ibnNext.setVisibility(View.INVISIBLE);
            binding.ibnBackward.setVisibility(View.INVISIBLE);
            binding.ibnForward.setVisibility(View.INVISIBLE);
            binding.lytVideoProgress.setVisibility(View.GONE);

            binding.lytOptionLeft.setVisibility(View.GONE);
            binding.lytOptionRight.setVisibility(View.GONE);
        }

        // A single layout update applies both the new size and any position change from
        // clampPosition.
        windowManager.updateViewLayout(binding.getRoot(), layoutParams);
    }

    /**
     * Returns the window's on-screen rectangle if the raw touch point lies inside it, otherwise
     * null. For example, a root at (50, 1200) sized 864 x 302 contains the point (100, 1300).
     */
    private Rect getVisibleBounds(MotionEvent event) {
        Rect bounds = new Rect();
        int[] location = new int[2];
        binding.getRoot().getDrawingRect(bounds);
        binding.getRoot().getLocationOnScreen(location);
        // getDrawingRect is in view coordinates, so it is shifted by the screen location to
        // compare with the raw touch coordinates.
        bounds.offset(location[0], location[1]);

        boolean inside = bounds.contains((int) event.getRawX(), (int) event.getRawY());
        return !inside ? null : bounds;
    }

    /**
     * Pulls the window offset back to zero or more, then moves it so the far edge fits on screen.
     * The screen edge wins if the window is larger than the screen.
     */
    private void clampPosition(int width, int height) {
        layoutParams.x = Math.max(layoutParams.x, 0);
        layoutParams.y = Math.max(layoutParams.y, 0);
        if (layoutParams.x + width > screenWidth) {
            layoutParams.x = screenWidth - width;
        }

        if (layoutParams.y + height > screenHeight) {
            layoutParams.y = screenHeight - height;
        }
    }

    /**
     * Converts a horizontal swipe distance in pixels into a seek, pausing playback while seeking.
     * gestureWidth is always positive, and direction supplies the sign.
     */
    private void seekByDistance(float gestureWidth, SwipeDirection direction) {
        PlayerService service = serviceRef.get();
        service.pause(false);
        // Marks that a seek happened, so ACTION_UP resumes playback and restarts the timers.
        seekStarted = true;
        // The full popup width spans the whole duration when the duration is at most 60000 ms, and
        // 80000 ms otherwise. A 20 px swipe on an 800 px popup moves 20 * 80000 / 800 = 2000 ms.
        float offset =
                service.getDuration() <= 60000 ? gestureWidth * service.getDuration() / binding.getRoot().getWidth()
                        : gestureWidth * 80000 / binding.getRoot().getWidth();
        // Adds the signed offset to the current position, so each swipe step is relative to where
        // the previous step left playback.
        float finalOffset = direction == SwipeDirection.LEFT ? -offset : offset;

        finalOffset += service.getPosition();
        // Keeps the target within the media: a position of 1000 ms with a 2000 ms step to the left
        // becomes 0, not -1000.
        if (finalOffset < 0) {
            finalOffset = 0;
        } else if (finalOffset > service.getDuration()) {
            finalOffset = service.getDuration();
        }

        service.seek((int) finalOffset);
        updateProgress();

        // The label appears only with the controls visible. It shows the change from
        // seekBasePosition, so a base of 30000 and a target of 36000 read "+" followed by 6000 ms
        // formatted.
        if (controlsVisible) {
            int forwardOrBack = (int) (finalOffset - seekBasePosition);

            showSeekLabel(
                    (forwardOrBack < 0 ? "-" : "+")
                            + TimeFormatter.formatDuration(Math.abs(forwardOrBack))
                            + "\n"
                            + TimeFormatter.formatDuration((long) finalOffset)
                            + " / "
                            + TimeFormatter.formatDuration(serviceRef.get().getDuration())
            );
        }
    }

    /**
     * Moves the window by the finger's total travel since ACTION_DOWN. x follows the finger
     * directly; y is inverted because of bottom gravity, so moving down 30 px lowers y by 30.
     */
    private void dragWindow(View view, MotionEvent event) {
        layoutParams.x = (int) (startX + event.getRawX() - downRawX);
        layoutParams.y = (int) (startY - (event.getRawY() - downRawY));
        windowManager.updateViewLayout(view, layoutParams);
    }

    /**
     * Runs the delayed UI tasks: the progress loop and the timed hides of the controls, the
     * guideline and the seek label.
     */
    private static class PopupHandler extends Handler {
        private final WeakReference<PopupPlayerController> parent;

        PopupHandler(PopupPlayerController parent) {
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            PopupPlayerController popupPlayerController = parent.get();

            // Messages still queued after the controller is collected are dropped.
            if (popupPlayerController == null) return;

            switch (msg.what) {
                // Reschedules itself every 100 ms only while the controls are visible and the
                // service is playing, so pausing or hiding ends the loop until showControls or a
                // seek starts it again.
                case HANDLER_PROGRESS -> {
                    popupPlayerController.updateProgress();
                    if (popupPlayerController.controlsVisible && popupPlayerController.serviceRef.get().isPlaying()) {
                        sendEmptyMessageDelayed(HANDLER_PROGRESS, 100);
                    }
                }
                case HANDLER_HIDE -> popupPlayerController.hideControls();
                case HANDLER_HIDE_GUIDELINE -> popupPlayerController.hideGuideline();
                // Builds a 300 ms animation of the seek label towards alpha 0 through the
                // Animations builder; showSeekLabel sets alpha back to 1 on the next seek.
                case HANDLER_HIDE_SEEK_LABEL -> {
                    final Animations.AnimatorBuilder animatorBuilder =
                            Animations.animate(popupPlayerController.binding.tvInfo).builder();
                    animatorBuilder.alpha(0f);
                    animatorBuilder.duration(300);
                }
            }
        }
    }
}
