/*
 * Draws an overlay of playback controls over a PlayerActivity and turns touches on the video
 * surface into seeking, volume, brightness, zoom and tap actions. The nested Builder creates the
 * view and stores listeners and the media item. Its build call then inflates the binding, attaches
 * the view to the container and shows it, and the binding must exist before show, setMediaItem or
 * any touch handling runs. A ControlHandler carries three messages: delayed auto-hide of the
 * controls, a fade of the overlay text, and a 100 ms progress refresh that repeats only while the
 * controls are visible and playback runs. Fields such as controlsVisible, locked, paused, seeking,
 * touchMode and seekStart are shared by the touch code, the seek bar listener and the handler,
 * while playback itself is delegated to the activity and the PlayerGestureListener.
 */
package uk.hd.video.player.controls;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.Locale;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.ControllerBinding;
import uk.hd.video.player.callbacks.OnLevelChangedListener;
import uk.hd.video.player.callbacks.PlayerGestureListener;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.types.GestureMode;
import uk.hd.video.player.types.SwipeDirection;
import uk.hd.video.player.ui.activities.PlayerActivity;
import uk.hd.video.player.ui.customViews.TouchableRecyclerView;
import uk.hd.video.player.util.BrightnessUtils;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.TimeFormatter;
import uk.hd.video.player.util.VersionUtils;
import uk.hd.video.player.util.VolumeUtils;
import uk.hd.video.player.util.animation.Animations;
import uk.hd.video.player.adapter.MoreOptionsAdapter;

/**
 * Also serves as the pinch listener for its own ScaleGestureDetector, so the zoom factor is
 * updated from the same touch stream that onTouchEvent processes.
 */
public class PlayerControlsView extends FrameLayout
        implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Milliseconds of inactivity before HIDE fires; each scheduleHide call restarts this countdown
     * instead of adding a second one.
     */
    private static final int HIDE_DELAY = 6000;

    // Handler message codes
    private static final int PROGRESS_UPDATE = 2356;
    private static final int HIDE = 2367;
    /**
     * Fades the centre overlay text 500 ms after the most recent showOverlayText call.
     */
    private static final int OVERLAY_HIDE = 2565;

    // Repeat modes as stored in the player settings
    private static final int REPEAT_MODE_SHUFFLE = 0;
    private static final int REPEAT_MODE_SINGLE = 1;
    private static final int REPEAT_MODE_SINGLE_LOOP = 2;
    private static final int REPEAT_MODE_PLAY_ALL = 3;
    /**
     * When the menu opens, each of these values checks one repeat item; a stored value outside
     * 0..4 leaves no repeat item checked.
     */
    private static final int REPEAT_MODE_ALL = 4;

    /**
     * Weak so the view does not keep the activity reachable; call sites dereference it directly,
     * so they rely on the activity still existing when their callbacks run.
     */
    private WeakReference<PlayerActivity> activityRef;
    /**
     * Created on the first resume prompt and reused for every later one.
     */
    private Snackbar snackbar;
    /**
     * Parent given to Builder.build; when it is null, show returns early and hideControls skips
     * its animations.
     */
    private ViewGroup container;
    private ControllerBinding binding;
    private PlayerSettings settings;
    private ControlHandler handler;
    private OptionListener optionListener;
    private ZoomListener zoomListener;
    private PlayerGestureListener playerListener;
    private OnLevelChangedListener menuListener;
    /**
     * Only LocalMedia items get auto-hide, single-tap toggling of the controls and pinch zoom;
     * other kinds keep the controls on screen.
     */
    private MediaItem mediaItem;
    private MoreOptionsAdapter adapter;

    private ScaleGestureDetector scaleDetector;
    /**
     * scaleFactor is the cumulative pinch zoom, clamped to 0.25..5.0 in onScale, and
     * lastScaleDelta is the previous step's factor, or 0 after a reset.
     */
    private float scaleFactor = 1, lastScaleDelta = 0;

    /**
     * Time of a first tap that is still waiting for a possible second one, or 0 when no tap is
     * pending.
     */
    private long lastTapTime = 0;

    /**
     * Raw screen coordinates: downX and downY mark where the finger went down, and lastX and lastY
     * are the reference point for deltas once a gesture mode is chosen.
     */
    private float downX = -1, downY = -1, lastX = -1, lastY = -1;
    private int touchSlop;
    /**
     * Set on the move that picks VOLUME or BRIGHTNESS, so that same event returns before any level
     * is changed.
     */
    private boolean skipMove = false;

    /**
     * paused records the user's play or pause choice, so a seek resumes only if playback was
     * running; controlsVisible is flipped by the show and hide animation start listeners; seeking
     * is set by swipe seeks and cleared on ACTION_UP.
     */
    private boolean paused, controlsVisible, locked, seeking;

    /**
     * NONE until a gesture is recognised; reset on ACTION_DOWN and after any non-tap ACTION_UP.
     */
    private GestureMode touchMode = GestureMode.NONE;

    /**
     * Playback position in ms where the current seek began, or -1 when no seek is running; the
     * overlay shows the offset from it.
     */
    private int seekStart = -1, startVolume, maxVolume;
    /**
     * Brightness at gesture start on a 0..100 scale, matching maxBrightness, which is set to 100
     * when a brightness gesture begins.
     */
    private float startBrightness;
    private int maxBrightness;

    private boolean permissionAsked, autoPlay;

    /**
     * Only gathers values from the context and does not inflate the binding, so Builder.build must
     * run inflateBinding before anything touches binding; maxVolume is read once here and is the
     * upper bound in adjustVolume.
     */
    public PlayerControlsView(PlayerActivity activity) {
        super(activity);
        this.activityRef = new WeakReference<>(activity);
        new AppSettings(activity);
        this.settings = new PlayerSettings(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        maxVolume = VolumeUtils.getMaxVolume(activity);
        // A Handler built with no looper argument binds to the looper of the thread running this
        // constructor.
        this.handler = new ControlHandler(this);

        this.scaleDetector = new ScaleGestureDetector(activity, this);
    }

    /**
     * Decides from the activity's live playing state rather than from paused, then stores the
     * choice in paused so that seek gestures know whether to resume; the icon shows the action the
     * next tap will take.
     */
    private void togglePlayPause() {
        if (activityRef.get().isPlaying()) {
            binding.ibnPlayPause.setImageResource(R.drawable.ic_play);
            paused = true;
            activityRef.get().pause(true);
        } else {
            binding.ibnPlayPause.setImageResource(R.drawable.ic_pause);
            paused = false;
            activityRef.get().play();
        }
    }

    /**
     * Replaces any existing children with the inflated layout at full width and content height.
     */
    private void addControls() {
        ViewGroup.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        removeAllViews();
        addView(binding.getRoot(), params);

        if (VersionUtils.isLollipopOrLater()) {
            // Resizes the four margin views to the system window insets so the controls stay clear
            // of the system bars; for example, a 24 px top inset makes vTopSystemUiMargin 24 px
            // tall, and the bottom margin is placed below lytControls.
            binding.root.setOnApplyWindowInsetsListener((v, insets) -> {
                RelativeLayout.LayoutParams p = new RelativeLayout
                        .LayoutParams(insets.getSystemWindowInsetLeft(), ViewGroup.LayoutParams.MATCH_PARENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                binding.vLeftSystemUiMargin.setLayoutParams(p);

                p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, insets.getSystemWindowInsetTop());
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                binding.vTopSystemUiMargin.setLayoutParams(p);

                p = new RelativeLayout.LayoutParams(insets.getSystemWindowInsetRight(), ViewGroup.LayoutParams.MATCH_PARENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                binding.vRightSystemUiMargin.setLayoutParams(p);

                p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, insets.getSystemWindowInsetBottom());
                p.addRule(RelativeLayout.BELOW, binding.lytControls.getId());
                binding.vBottomSystemUiMargin.setLayoutParams(p);
                return insets;
            });
        }
    }

    /**
     * Removing the pending message first turns each call into a restart, so the controls hide 6000
     * ms after the last interaction.
     */
    private void scheduleHide() {
        handler.removeMessages(HIDE);
        handler.sendEmptyMessageDelayed(HIDE, HIDE_DELAY);
    }

    /**
     * Inflates with no parent because addControls attaches the root later; mediaItem must already
     * be set, since setupRecycler reads its title.
     */
    private void inflateBinding() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = DataBindingUtil.inflate(inflater, R.layout.view_video_controller, null, false);
        setupRecycler();
        setupClickListeners();
    }

    private void setupRecycler() {
        binding.tvTitle.setText(mediaItem.getTitle());

        LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new MoreOptionsAdapter(activityRef.get());
        // Choosing an option restarts the hide timer before forwarding the option, so the strip
        // stays up while the user works with it.
        adapter.setOptionListener(option -> {
            scheduleHide();

            if (optionListener != null) {
                optionListener.onOptionSelected(option);
            }
        });
        // When the sleep timer elapses, the adapter calls back here and the activity is finished.
        adapter.setSleepTimerListener(() -> {
            activityRef.get().finish();
        });
        binding.rvOptions.setAdapter(adapter);
        binding.rvOptions.setLayoutManager(layoutManager);

        // Applied here because this is the first point at which the binding exists.
        updateNightMode();
    }

    private void setupClickListeners() {
        binding.lytTop.setOnClickListener(v -> scheduleHide());
        binding.ibnBack.setOnClickListener(v -> activityRef.get().onBackPressed());
        // Auto-hide is cancelled while the popup is open, and the dismiss listener restarts it.
        binding.ibnMenu.setOnClickListener(v -> {
            handler.removeMessages(HIDE);
            ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.PopupMenuStyle);
            PopupMenu popup = new PopupMenu(ctw, v);
            popup.inflate(R.menu.menu_player);

            if (settings.isBackgroundMode()) {
                popup.getMenu().findItem(R.id.action_background_play).setChecked(true);
            }
            // The check marks mirror the stored settings; clicks are not written back here but
            // reported by id to menuListener.
            switch (settings.getRepeatMode()) {
                case REPEAT_MODE_SHUFFLE:
                    popup.getMenu().findItem(R.id.action_shuffle).setChecked(true);
                    break;
                case REPEAT_MODE_SINGLE:
                    popup.getMenu().findItem(R.id.action_play_single).setChecked(true);
                    break;
                case REPEAT_MODE_ALL:
                    popup.getMenu().findItem(R.id.action_loop_all).setChecked(true);
                    break;
                case REPEAT_MODE_SINGLE_LOOP:
                    popup.getMenu().findItem(R.id.action_loop_single).setChecked(true);
                    break;
                case REPEAT_MODE_PLAY_ALL:
                    popup.getMenu().findItem(R.id.action_play_all).setChecked(true);
                    break;
            }
            popup.show();
            // Delete and details hide the controls before the id is forwarded; returning false
            // reports the item as not handled by this listener.
            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_delete || item.getItemId() == R.id.action_details) {
                    hideControls();
                }
                if (menuListener != null) {
                    menuListener.onMenuItemClick(item.getItemId());
                }
                return false;
            });
            popup.setOnDismissListener(m -> scheduleHide());
        });
        binding.ibnMoreOptions.setOnClickListener(v -> {
            scheduleHide();
            toggleOptions();
        });
        // Any touch on the options strip restarts the timer, so the strip does not vanish in the
        // middle of a scroll.
        binding.rvOptions.setOnTouchListener(new TouchableRecyclerView.TouchStateListener() {
            @Override
            public void onTouchDown() {
                scheduleHide();
            }

            @Override
            public void onTouchMove() {
                scheduleHide();
            }

            @Override
            public void onTouchUp() {
                scheduleHide();
            }
        });
        binding.lytBottom.setOnClickListener(view -> scheduleHide());
        // Locking hides the top and options areas and blanks the bottom-row buttons with
        // INVISIBLE, which keeps their space so the lock button stays in place; onTouchEvent also
        // ignores moves and second fingers while locked.
        binding.ibnLock.setOnClickListener(v -> {
            scheduleHide();

            if (locked) {
                locked = false;

                binding.lytTop.setVisibility(VISIBLE);
                binding.lytMoreOptions.setVisibility(VISIBLE);
                binding.lytVideoProgress.setVisibility(VISIBLE);
                binding.ibnPrevious.setVisibility(VISIBLE);
                binding.ibnPlayPause.setVisibility(VISIBLE);
                binding.ibnNext.setVisibility(VISIBLE);
                binding.ibnMediaQueue.setVisibility(VISIBLE);
                // The side seek buttons are changed only in landscape, since build hides them when
                // it runs in portrait.
                if (!ScreenUtils.isPortrait(getContext())) {
                    binding.ibnBackward.setVisibility(VISIBLE);
                    binding.ibnForward.setVisibility(VISIBLE);
                }

                binding.lytBottom.setBackgroundResource(R.drawable.gradient_black_90);
                binding.ibnLock.setImageResource(R.drawable.ic_unlock);
                binding.vLeftSystemUiMargin.setVisibility(View.VISIBLE);
                binding.vRightSystemUiMargin.setVisibility(View.VISIBLE);
                // Unlocked state uses 18 dp of padding and locked state uses 9 dp, so the size of
                // the lock button changes with the state.
                final int pad = (int) ScreenUtils.dpToPx(activityRef.get(), 18);
                binding.ibnLock.setPadding(pad, pad, pad, pad);
            } else {
                locked = true;

                binding.lytTop.setVisibility(View.GONE);
                binding.lytMoreOptions.setVisibility(View.GONE);
                // An open options strip is closed with duration 0 and id -1, so it disappears at
                // once without revealing another view.
                if (binding.rvOptions.getVisibility() == VISIBLE) {
                    hideOptions(0, -1);
                }
                binding.lytVideoProgress.setVisibility(INVISIBLE);
                binding.ibnPrevious.setVisibility(INVISIBLE);
                binding.ibnPlayPause.setVisibility(INVISIBLE);
                binding.ibnNext.setVisibility(INVISIBLE);
                binding.ibnMediaQueue.setVisibility(INVISIBLE);
                if (!ScreenUtils.isPortrait(getContext())) {
                    binding.ibnBackward.setVisibility(INVISIBLE);
                    binding.ibnForward.setVisibility(INVISIBLE);
                }

                binding.lytBottom.setBackgroundColor(Color.TRANSPARENT);
                binding.ibnLock.setImageResource(R.drawable.ic_lock);
                binding.vLeftSystemUiMargin.setVisibility(View.INVISIBLE);
                binding.vRightSystemUiMargin.setVisibility(View.INVISIBLE);
                final int pad = (int) ScreenUtils.dpToPx(activityRef.get(), 9);
                binding.ibnLock.setPadding(pad, pad, pad, pad);
            }
        });
        binding.ibnPrevious.setOnClickListener(v -> {
            scheduleHide();
            if (playerListener != null) {
                playerListener.onPrevious();
            }
        });
        binding.ibnNext.setOnClickListener(v -> {
            scheduleHide();
            if (playerListener != null) {
                playerListener.onNext();
            }
        });
        binding.ibnBackward.setOnClickListener(v -> {
            scheduleHide();
            if (playerListener != null) {
                playerListener.onBackward();
            }
        });
        binding.ibnForward.setOnClickListener(v -> {
            scheduleHide();
            if (playerListener != null) {
                playerListener.onForward();
            }
        });
        binding.ibnPlayPause.setOnClickListener(v -> {
            scheduleHide();
            togglePlayPause();
            // show sets the icon again from the live playing state and refreshes the progress.
            show();
        });
        binding.ibnMediaQueue.setOnClickListener(v -> {
            // The controls are hidden before the queue is requested, so the two do not overlap.
            hideControls();
            if (playerListener != null) {
                playerListener.onShowQueue();
            }
        });
        binding.tvEndTime.setOnClickListener(v -> {
            scheduleHide();
            if (playerListener != null) {
                playerListener.onEndTimeClick();
            }
        });

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from updateProgress also arrive here, and only user drags may
                // seek.
                if (!fromUser) {
                    return;
                }

                // Progress is in thousandths of the duration: with a 200000 ms video, progress 250
                // gives 250 * 200000 / 1000 = 50000 ms.
                long duration = activityRef.get().getDuration();
                long position = progress * duration / 1000L;
                // The first change of a drag fixes the origin, so moving from 50000 to 60000 ms
                // shows a plus sign and a 10000 ms offset.
                if (seekStart == -1) {
                    seekStart = (int) position;
                }
                int diff = (int) (position - seekStart);

                showOverlayText((diff < 0 ? "-" : "+")
                        + TimeFormatter.formatDuration(Math.abs(diff))
                        + "\n" + TimeFormatter.formatDuration(position)
                        + " / "
                        + TimeFormatter.formatDuration(duration));
                binding.tvCurrentTime.setText(TimeFormatter.formatDuration(position));
                if (playerListener != null) {
                    playerListener.onSeekTo((int) position);
                }
            }

            // Stops the progress loop so updateProgress cannot move the thumb under the finger,
            // and cancels auto-hide for the length of the drag.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                activityRef.get().pause(false);
                handler.removeMessages(HIDE);
                handler.removeMessages(PROGRESS_UPDATE);
            }

            // Restarts the progress loop and, if no hide is pending, the hide countdown; resumes
            // playback only if the user had not paused, then clears the seek origin.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.sendEmptyMessage(PROGRESS_UPDATE);
                if (!handler.hasMessages(HIDE)) {
                    handler.sendEmptyMessageDelayed(HIDE, HIDE_DELAY);
                }
                if (!paused) {
                    activityRef.get().play();
                }
                seekStart = -1;
            }
        });
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Does nothing while locked, so the locked screen stays bare.
     */
    public void showSideButtons() {
        if (!locked) {
            binding.ibnBackward.setVisibility(VISIBLE);
            binding.ibnForward.setVisibility(VISIBLE);
        }
    }

    public void hideSideButtons() {
        binding.ibnBackward.setVisibility(GONE);
        binding.ibnForward.setVisibility(GONE);
    }

    /**
     * Passes the same insets to every child and returns them unconsumed, so the binding root's
     * listener in addControls receives them.
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index) {
            getChildAt(index).dispatchApplyWindowInsets(insets);
        }
        return insets;
    }

    /**
     * Returning true lets the detector go on to deliver onScale calls for this pinch.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    /**
     * Multiplies the running factor by each step and clamps the result, so 4.8 times a step of 1.1
     * gives 5.28, which is cut to 5.0; when lastScaleDelta is nonzero and its sign differs from
     * the step, the step is dropped and lastScaleDelta is reset to 0.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float delta = detector.getScaleFactor();
        if (lastScaleDelta != 0 && Math.signum(delta) != Math.signum(lastScaleDelta)) {
            lastScaleDelta = 0;
        } else {
            scaleFactor *= delta;
            scaleFactor = Math.max(0.25f, Math.min(scaleFactor, 5.0f));
            lastScaleDelta = delta;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first, so pinch steps update scaleFactor before
        // the ZOOM branch below reads it.
        scaleDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // While locked the event is rejected; a second finger otherwise starts ZOOM only
                // if no other mode is active.
                if (locked) {
                    return false;
                }
                if (touchMode == GestureMode.NONE) {
                    touchMode = GestureMode.ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (locked) {
                    return false;
                }

                // Before a mode is chosen, deltas are measured from the touch-down point;
                // afterwards they are measured from the last reference point.
                float dx;
                if (touchMode == GestureMode.NONE) {
                    dx = event.getRawX() - downX;
                } else {
                    dx = event.getRawX() - lastX;
                }
                float dy;
                if (touchMode == GestureMode.NONE) {
                    dy = event.getRawY() - downY;
                } else {
                    dy = event.getRawY() - lastY;
                }

                // Horizontal movement is tested first, so with dx 120 and dy 150, both past 100
                // px, SEEK is chosen.
                if (touchMode == GestureMode.NONE && Math.abs(dx) > 100.0f) {
                    // In landscape, an open options strip slides away and tv_info is revealed when
                    // it finishes.
                    if (!ScreenUtils.isPortrait(getContext()) && binding.rvOptions.getVisibility() == View.VISIBLE) {
                        hideOptions(300, R.id.tv_info);
                    }

                    touchMode = GestureMode.SEEK;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    seekStart = (int) activityRef.get().getPosition();
                    // The progress loop and auto-hide are stopped so they do not act during the
                    // swipe; ACTION_UP restarts them.
                    if (controlsVisible) {
                        handler.removeMessages(HIDE);
                        handler.removeMessages(PROGRESS_UPDATE);
                    }
                } else if (touchMode == GestureMode.NONE && Math.abs(dy) > 100.0f) {
                    if (!ScreenUtils.isPortrait(getContext()) && binding.rvOptions.getVisibility() == View.VISIBLE) {
                        hideOptions(300, R.id.lyt_volume_brightness);
                    } else {
                        binding.lytVolumeBrightness.setVisibility(VISIBLE);
                    }

                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    skipMove = true;

                    // Right half of the screen controls volume, left half brightness
                    if (event.getRawX() >= ScreenUtils.getScreenWidth(getContext(), ScreenUtils.DimensionUnit.PIXEL, false) / 2.0f) {
                        touchMode = GestureMode.VOLUME;

                        binding.ivVolumeBrightness.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_volume));
                        binding.lytPrgBrightness.setVisibility(INVISIBLE);
                        binding.lytPrgVolume.setVisibility(VISIBLE);

                        startVolume = VolumeUtils.getVolume(getContext());
                    } else if (event.getRawX() < ScreenUtils.getScreenWidth(getContext(), ScreenUtils.DimensionUnit.PIXEL, false) / 2.0f) {
                        touchMode = GestureMode.BRIGHTNESS;

                        binding.ivVolumeBrightness.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_brightness));
                        binding.lytPrgVolume.setVisibility(INVISIBLE);
                        binding.lytPrgBrightness.setVisibility(VISIBLE);

                        // Brightness uses a 0..100 scale, so a window brightness of 0.6 starts the
                        // gesture at 60; a reading of 0 or less leaves startBrightness as it was.
                        maxBrightness = 100;
                        float brightness = BrightnessUtils.getBrightness(((Activity) getContext()));
                        if (brightness > 0) {
                            startBrightness = brightness * 100;
                        }
                    }
                    // Only the first qualifying move of a gesture asks for the write-settings
                    // permission. permissionAsked blocks repeat requests until ACTION_UP clears it.
                    if (!permissionAsked && !activityRef.get().canWriteSettings()) {
                        activityRef.get().requestWriteSettingsPermission();
                        permissionAsked = true;
                        return true;
                    }
                }

                // Seeks only after the finger passes touchSlop from the reference point, then puts
                // the reference half a slop behind the finger: with a slop of 16, a 20 px move
                // seeks 20 px and lastX becomes finger minus 8, so the next step needs 8 px more
                // in the same direction.
                if (touchMode == GestureMode.SEEK) {
                    if (dx > touchSlop) {
                        seekBy(dx, SwipeDirection.RIGHT);
                        lastX = event.getRawX() - touchSlop / 2.0f;
                    } else if (dx < -touchSlop) {
                        seekBy(-dx, SwipeDirection.LEFT);
                        lastX = event.getRawX() + touchSlop / 2.0f;
                    }
                } else if (touchMode == GestureMode.VOLUME || touchMode == GestureMode.BRIGHTNESS) {
                    if (skipMove) {
                        skipMove = false;
                        return true;
                    }

                    // lastY is not moved during these gestures, so dy is the whole distance from
                    // where the mode was chosen; each call therefore gives an absolute offset from
                    // the start level, and an upward swipe raises it.
                    if (touchMode == GestureMode.VOLUME) {
                        if (dy < 0) {
                            adjustVolume(-dy, SwipeDirection.UP);
                        } else {
                            adjustVolume(dy, SwipeDirection.DOWN);
                        }
                    } else {
                        if (dy < 0) {
                            adjustBrightness(-dy, SwipeDirection.UP);
                        } else {
                            adjustBrightness(dy, SwipeDirection.DOWN);
                        }
                    }
                } else if (touchMode == GestureMode.ZOOM) {
                    // Only local media passes the factor on; the overlay shows it as a percentage,
                    // so 1.5 appears as 150 %.
                    if (scaleFactor >= 0.25f && zoomListener != null && mediaItem instanceof LocalMedia) {
                        zoomListener.onScaleFactorChanged(scaleFactor);
                        showOverlayText((int) (scaleFactor * 100) + " %");
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Calling performClick from the touch path keeps click listeners and accessibility
                // click events working for this view.
                performClick();
                touchMode = GestureMode.NONE;
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Only a touch that never picked a mode counts as a tap; ending any other gesture
                // just resets the mode.
                if (touchMode == GestureMode.NONE) {
                    // A second tap within 400 ms toggles playback, a single tap toggles the controls
                    if (lastTapTime == 0) {
                        lastTapTime = System.currentTimeMillis();

                        // The check runs 405 ms later, just after the 400 ms double-tap window,
                        // and toggles the controls only if no second tap has cleared lastTapTime.
                        new Handler().postDelayed(() -> {
                            if (lastTapTime != 0) {
                                lastTapTime = 0;
                                if (mediaItem instanceof LocalMedia) {
                                    toggleControls();
                                }
                            }
                        }, 405L);
                    } else if (System.currentTimeMillis() - lastTapTime <= 400) {
                        lastTapTime = 0;
                        togglePlayPause();
                    }
                } else {
                    touchMode = GestureMode.NONE;
                }
                if (permissionAsked) {
                    permissionAsked = false;
                }
                // Ends a swipe seek: resumes playback unless the user had paused, and restarts the
                // progress loop and hide timer only if the controls are showing.
                if (seeking) {
                    seeking = false;
                    if (!paused) {
                        activityRef.get().play();
                    }
                    if (controlsVisible) {
                        handler.sendEmptyMessage(PROGRESS_UPDATE);
                        if (!handler.hasMessages(HIDE)) {
                            handler.sendEmptyMessageDelayed(HIDE, HIDE_DELAY);
                        }
                    }
                }
                // Clears per-gesture state; the volume and brightness panel is hidden on every
                // ACTION_UP.
                seekStart = -1;
                startVolume = -1;
                startBrightness = -1;
                binding.lytVolumeBrightness.setVisibility(GONE);
                break;
        }

        // Returning true for every action other than the locked cases keeps this view receiving
        // the rest of the gesture.
        return true;
    }

    public void updateNightMode() {
        // Shows vNightMode when the stored night-mode setting is on and makes it INVISIBLE
        // otherwise; it can be called again after that setting changes.
        if (settings.isNightMode()) {
            binding.vNightMode.setVisibility(View.VISIBLE);
        } else {
            binding.vNightMode.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * When hidden, adds the view if needed, fades in the top, options and bottom areas and slides
     * the margins back; when already visible, it only restarts the progress loop if that loop has
     * stopped. In both cases the icon, progress, hide timer and system UI are refreshed.
     */
    public void show() {
        if (!controlsVisible) {
            if (container == null) {
                return;
            }
            final LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Adds this view only when the container holds exactly two children; any other count
            // leaves the hierarchy unchanged.
            if (container.getChildCount() == 2) {
                container.addView(this, params);
            }
            Animations.with(binding.lytTop).run(item -> {
                Animations.AnimationBuilder topAnimation = item.start();
                topAnimation.alpha(0, 1);
                topAnimation.duration(300);
                Animations.AnimationBuilder optionsAnimation = topAnimation.and(binding.lytMoreOptions);
                optionsAnimation.alpha(0, 1);
                optionsAnimation.duration(300);
                Animations.AnimationBuilder bottomAnimation = optionsAnimation.and(binding.lytBottom);
                bottomAnimation.alpha(0, 1);
                bottomAnimation.duration(300);
                // Visibility changes at animation start so the fade can be seen; while locked only
                // the bottom bar comes back, which keeps the top and options areas hidden.
                bottomAnimation.withStartListener(() -> {
                    controlsVisible = true;
                    handler.sendEmptyMessage(PROGRESS_UPDATE);
                    if (locked) {
                        binding.lytBottom.setVisibility(View.VISIBLE);
                    } else {
                        binding.lytTop.setVisibility(View.VISIBLE);
                        binding.lytMoreOptions.setVisibility(View.VISIBLE);
                        binding.lytBottom.setVisibility(View.VISIBLE);
                    }
                });
            });
            Animations.AnimationBuilder leftMarginAnimation = Animations.with(binding.vLeftSystemUiMargin).start();
            leftMarginAnimation.translationX(0);
            leftMarginAnimation.duration(300);
            Animations.AnimationBuilder rightMarginAnimation = leftMarginAnimation.and(binding.vRightSystemUiMargin);
            rightMarginAnimation.translationX(0);
            rightMarginAnimation.duration(300);
            // The margin views are shown again only when unlocked, matching the lock toggle, which
            // hides them.
            rightMarginAnimation.withStartListener(() -> {
                if (!locked) {
                    binding.vLeftSystemUiMargin.setVisibility(View.VISIBLE);
                    binding.vRightSystemUiMargin.setVisibility(View.VISIBLE);
                }
            });
        } else if (!handler.hasMessages(PROGRESS_UPDATE)) {
            handler.sendEmptyMessage(PROGRESS_UPDATE);
        }
        // The icon is taken from the live state because playback may have changed outside this
        // view, for example through togglePlayPause.
        if (activityRef.get().isPlaying()) {
            binding.ibnPlayPause.setImageResource(R.drawable.ic_pause);
        } else {
            binding.ibnPlayPause.setImageResource(R.drawable.ic_play);
        }
        updateProgress();

        scheduleHide();
        ScreenUtils.hideSystemUi(activityRef.get());
    }

    /**
     * The snackbar is built once, and its action restarts from position 0 through playerListener;
     * disabling fitsSystemWindows and clearing its insets listener stops the snackbar view from
     * applying window insets itself.
     */
    public void showResumePrompt() {
        if (snackbar == null) {
            snackbar = Snackbar.make(binding.lytCoordinator,
                    "Resuming from where it stopped.",
                    Snackbar.LENGTH_LONG).setAction("Start Over", v -> playerListener.onSeekTo(0));
            View view = snackbar.getView();
            view.setFitsSystemWindows(false);
            ViewCompat.setOnApplyWindowInsetsListener(view, null);
            snackbar.show();
        } else {
            snackbar.show();
        }
    }

    public void toggleControls() {
        if (!controlsVisible) {
            show();
        } else {
            hideControls();
        }
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Chooses the direction from the strip's current visibility, and showOptions and hideOptions
     * set that visibility at their start and end.
     */
    public void toggleOptions() {
        if (binding.rvOptions.getVisibility() != VISIBLE) {
            showOptions(300);
        } else {
            hideOptions(300, -1);
        }
    }

    /**
     * The primary progress is skipped when the duration is 0 or below, which avoids dividing by
     * zero; position 30000 of 120000 gives 1000 * 30000 / 120000 = 250.
     */
    public void updateProgress() {
        PlayerActivity activity = activityRef.get();
        long position = activity.getPosition();
        long duration = activity.getDuration();
        if (duration > 0) {
            binding.seekBar.setProgress((int) (1000L * position / duration));
        }
        int percent = activity.getBufferedPercent();
        // The buffered percentage is multiplied by 10 to match the thousandths scale of the seek bar.
        // For example, 45 becomes 450.
        binding.seekBar.setSecondaryProgress(percent * 10);
        binding.tvEndTime.setText(TimeFormatter.formatDuration(duration));
        // A completed item shows zero as the current time, whatever position the activity reports.
        if (activity.isCompleted()) {
            binding.tvCurrentTime.setText(TimeFormatter.formatDuration(0));
        } else {
            binding.tvCurrentTime.setText(TimeFormatter.formatDuration(position));
        }
    }

    /**
     * Slides the strip and the more-options button up from one strip height below while fading the
     * strip in; the strip becomes visible at the start and the button switches to its close icon
     * at the end.
     */
    public void showOptions(int duration) {
        Animations.with(binding.rvOptions).run(item -> {
            Animations.AnimationBuilder slideAnimation = item.start();
            slideAnimation.translationY(binding.rvOptions.getHeight(), 0);
            slideAnimation.duration(duration);
            Animations.AnimationBuilder fadeAnimation = slideAnimation.and(binding.rvOptions);
            fadeAnimation.alpha(0, 1);
            fadeAnimation.duration(duration);
            Animations.AnimationBuilder buttonAnimation = fadeAnimation.and(binding.ibnMoreOptions);
            buttonAnimation.translationY(binding.rvOptions.getHeight(), 0);
            buttonAnimation.duration(duration);
            buttonAnimation.withStartListener(() -> binding.rvOptions.setVisibility(View.VISIBLE));
            buttonAnimation.withEndListener(() -> binding.ibnMoreOptions.setImageResource(R.drawable.ic_more_close));
        });
    }

    public void dismissSnackbar() {
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Each code is a lookup key for fromCode; label is mutable per constant, and since enum
     * constants are single shared instances, a label set anywhere is seen by every user.
     */
    public enum PlaybackOption {
        SCREEN_ROTATION(0),
        SCREEN_RESIZE(1),
        REPEAT_MODE(2),
        POPUP_PLAY(3),
        BACKGROUND_PLAY(4),
        NIGHT_MODE(5),
        SLEEP_TIMER(6),
        MUTE_VOLUME(7);

        private final int code;
        private String label;

        PlaybackOption(int code) {
            this.code = code;
        }

        /**
         * Filled in the static block, which runs after all constants exist, so every code from 0
         * to 7 is mapped.
         */
        private static SparseArray<PlaybackOption> BY_CODE = new SparseArray<>();

        static {
            for (PlaybackOption option : values()) {
                BY_CODE.put(option.code, option);
            }
        }

        /**
         * Returns null for a code with no constant, since SparseArray.get gives null for a missing
         * key.
         */
        public static PlaybackOption fromCode(int code) {
            return BY_CODE.get(code);
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public interface OptionListener {
        void onOptionSelected(PlaybackOption option);
    }

    public interface ZoomListener {
        void onScaleFactorChanged(float scale);
    }

    /**
     * Half the screen height spans the full 0..100 range: on a screen 2000 px tall, a 500 px
     * upward swipe adds 100 * 500 / 1000 = 50, so a start of 40 gives 90, and the result is
     * clamped to 0..100.
     */
    private void adjustBrightness(float delta, SwipeDirection direction) {
        delta = maxBrightness * delta / (ScreenUtils.getScreenHeight(getContext(), ScreenUtils.DimensionUnit.PIXEL, false) / 2.0f);
        if (direction == SwipeDirection.DOWN) {
            delta *= -1;
        }
        int newBrightness = (int) (startBrightness + delta);
        if (newBrightness < 0) {
            newBrightness = 0;
        } else if (newBrightness > maxBrightness) {
            newBrightness = maxBrightness;
        }

        BrightnessUtils.setBrightness((Activity) getContext(), newBrightness);
        binding.prgBrightness.setProgress(newBrightness);
        binding.tvPercentage.setText(String.format(Locale.ENGLISH, "%3d %%", newBrightness));
    }

    /**
     * Unlike Builder.setMediaItem, this needs the binding; it resets the position through the
     * listener, the progress and the zoom, then shows the controls.
     */
    public void setMediaItem(MediaItem item) {
        this.mediaItem = item;
        if (playerListener != null) {
            playerListener.onSeekTo(0);
        }
        binding.tvTitle.setText(item.getTitle());
        binding.seekBar.setProgress(0);
        scaleFactor = 1.0f;
        show();
    }

    /**
     * Half the screen height maps to maxVolume steps: with maxVolume 15 and a half height of 1000
     * px, a 300 px upward swipe adds 4.5, which the int cast truncates to 4.
     */
    private void adjustVolume(float delta, SwipeDirection direction) {
        delta = maxVolume * delta / (ScreenUtils.getScreenHeight(getContext(), ScreenUtils.DimensionUnit.PIXEL, false) / 2.0f);
        if (direction == SwipeDirection.DOWN) {
            delta *= -1;
        }
        int newVolume = startVolume + (int) delta;
        if (newVolume < 0) {
            newVolume = 0;
        } else if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }
        VolumeUtils.setVolume(getContext(), newVolume);
        // The step count is turned into a percentage for display, so 9 of 15 shows 60 %.
        newVolume = newVolume * 100 / maxVolume;
        binding.prgVolume.setProgress(newVolume);
        binding.tvPercentage.setText(String.format(Locale.ENGLISH, "%3d %%", newVolume));
    }

    public void refreshOptions() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fades out the top, options and bottom areas and slides each margin off by its own width;
     * controlsVisible turns false and the progress loop stops at animation start, and the views
     * become GONE at the end. Immersive mode is applied even when there is no container.
     */
    public void hideControls() {
        if (container != null) {
            Animations.AnimationBuilder topAnimation = Animations.with(binding.lytTop).start();
            topAnimation.alpha(1, 0);
            topAnimation.duration(300);
            Animations.AnimationBuilder optionsAnimation = topAnimation.and(binding.lytMoreOptions);
            optionsAnimation.alpha(1, 0);
            optionsAnimation.duration(300);
            Animations.AnimationBuilder bottomAnimation = optionsAnimation.and(binding.lytBottom);
            bottomAnimation.alpha(1, 0);
            bottomAnimation.duration(300);
            bottomAnimation.withStartListener(() -> {
                controlsVisible = false;
                handler.removeMessages(PROGRESS_UPDATE);
            });
            bottomAnimation.withEndListener(() -> {
                // While locked, only the bottom bar is made GONE, because it is the only area
                // shown in that state.
                if (locked) {
                    binding.lytBottom.setVisibility(GONE);
                } else {
                    binding.lytTop.setVisibility(GONE);
                    binding.lytMoreOptions.setVisibility(GONE);
                    binding.lytBottom.setVisibility(GONE);
                }
            });
            Animations.AnimationBuilder leftMarginAnimation = Animations.with(binding.vLeftSystemUiMargin).start();
            leftMarginAnimation.translationX(-binding.vLeftSystemUiMargin.getWidth());
            leftMarginAnimation.duration(300);
            Animations.AnimationBuilder rightMarginAnimation = leftMarginAnimation.and(binding.vRightSystemUiMargin);
            rightMarginAnimation.translationX(binding.vRightSystemUiMargin.getWidth());
            rightMarginAnimation.duration(300);
            rightMarginAnimation.withEndListener(() -> {
                binding.vLeftSystemUiMargin.setVisibility(View.GONE);
                binding.vRightSystemUiMargin.setVisibility(View.GONE);
            });

            // An open options strip and any snackbar are closed as well, so nothing is left
            // floating over the video.
            if (binding.rvOptions.getVisibility() == VISIBLE) {
                hideOptions(300, -1);
            }
            dismissSnackbar();
        }
        ScreenUtils.setImmersiveMode(activityRef.get());
    }

    /**
     * Reverses showOptions; at the end the strip becomes INVISIBLE, the button gets its open icon
     * back, and an id other than -1 makes that view in this hierarchy visible, so a swipe can
     * reveal its overlay once the strip has gone.
     */
    public void hideOptions(int duration, int id) {
        Animations.AnimationBuilder slideAnimation = Animations.with(binding.rvOptions).start();
        slideAnimation.translationY(0, binding.rvOptions.getHeight());
        slideAnimation.duration(duration);
        Animations.AnimationBuilder fadeAnimation = slideAnimation.and(binding.rvOptions);
        fadeAnimation.alpha(1, 0);
        fadeAnimation.duration(duration);
        Animations.AnimationBuilder buttonAnimation = fadeAnimation.and(binding.ibnMoreOptions);
        buttonAnimation.translationY(0, binding.rvOptions.getHeight());
        buttonAnimation.duration(duration);
        buttonAnimation.withEndListener(() -> {
            binding.rvOptions.setVisibility(INVISIBLE);
            binding.ibnMoreOptions.setImageResource(R.drawable.ic_more_open);
            if (id != -1) {
                findViewById(id).setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Each call shows the text at full opacity and restarts a 500 ms timer for OVERLAY_HIDE, so
     * steady updates during a drag keep the text on screen.
     */
    public void showOverlayText(String text) {
        binding.tvInfo.setAlpha(1);
        binding.tvInfo.setText(text);
        handler.removeMessages(OVERLAY_HIDE);
        if (!handler.hasMessages(OVERLAY_HIDE)) {
            handler.sendEmptyMessageDelayed(OVERLAY_HIDE, 500);
        }
    }

    /**
     * Receives a positive pixel distance and a direction, pauses playback for the length of the
     * swipe and sets seeking so that ACTION_UP resumes it.
     */
    private void seekBy(float delta, SwipeDirection direction) {
        PlayerActivity activity = activityRef.get();
        activity.pause(false);

        seeking = true;
        // A full-width swipe moves 80000 ms. For durations of 60000 ms or less, it moves the whole
        // duration instead. For example, 27 px on a 1080 px screen moves 2000.
        if (activity.getDuration() <= 60000) {
            delta = (delta * activity.getDuration() / ScreenUtils.getScreenWidth(getContext(), ScreenUtils.DimensionUnit.PIXEL, false));
        } else {
            delta = (delta * 80000f / ScreenUtils.getScreenWidth(getContext(), ScreenUtils.DimensionUnit.PIXEL, false));
        }

        if (direction == SwipeDirection.LEFT) {
            delta *= -1;
        }
        // The target is clamped to 0..duration, so a swipe cannot seek before the start or past
        // the end.
        float newTime = delta + activity.getPosition();
        if (newTime < 0) {
            newTime = 0;
        } else if (newTime > activity.getDuration()) {
            newTime = activity.getDuration();
        }
        if (playerListener != null) {
            playerListener.onSeekTo((int) newTime);
        }

        // The bar is refreshed from the activity here because the progress loop is stopped during
        // a swipe.
        updateProgress();
        // The offset is measured from seekStart, which was set when SEEK began, so the overlay
        // shows the total shift of the whole swipe.
        int diff = (int) (newTime - seekStart);
        showOverlayText((diff < 0 ? "-" : "+")
                + TimeFormatter.formatDuration(Math.abs(diff))
                + "\n" + TimeFormatter.formatDuration((long) newTime)
                + " / "
                + TimeFormatter.formatDuration(activity.getDuration()));
    }

    /**
     * The setters write straight into the new view's fields; build must come after setMediaItem,
     * because inflation reads the title.
     */
    public static class Builder {
        private PlayerControlsView controls;

        public static Builder create(PlayerActivity activity) {
            Builder builder = new Builder();
            builder.controls = new PlayerControlsView(activity);
            return builder;
        }

        public Builder setMediaItem(MediaItem item) {
            this.controls.mediaItem = item;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.controls.autoPlay = autoPlay;
            return this;
        }

        public Builder setZoomListener(ZoomListener listener) {
            controls.zoomListener = listener;
            return this;
        }

        public Builder setMenuListener(OnLevelChangedListener listener) {
            controls.menuListener = listener;
            return this;
        }

        public Builder setOptionListener(OptionListener listener) {
            controls.optionListener = listener;
            return this;
        }

        public Builder setPlayerListener(PlayerGestureListener listener) {
            controls.playerListener = listener;
            return this;
        }

        /**
         * Inflates and wires the layout, hides the side buttons in portrait, stores the container,
         * attaches the layout and shows the controls.
         */
        public PlayerControlsView build(ViewGroup container) {
            controls.inflateBinding();
            if (ScreenUtils.isPortrait(controls.getContext())) {
                controls.hideSideButtons();
            }
            controls.container = container;
            controls.addControls();
            controls.show();
            return controls;
        }
    }

    /**
     * Holds the view weakly so delayed messages do not keep it reachable; every message is dropped
     * while playerListener is null.
     */
    private static class ControlHandler extends Handler {

        private final WeakReference<PlayerControlsView> controllerRef;

        ControlHandler(PlayerControlsView controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerControlsView controller = controllerRef.get();
            if (controller != null) {
                if (controller.playerListener == null) {
                    return;
                }
                switch (msg.what) {
                    case HIDE:
                        // Auto-hide applies only to LocalMedia, so other items keep their controls
                        // on screen.
                        if (controller.mediaItem instanceof LocalMedia) {
                            controller.hideControls();
                        }
                        break;
                    case OVERLAY_HIDE:
                        Animations.AnimationBuilder fadeAnimation = Animations.with(controller.binding.tvInfo).start();
                        fadeAnimation.alpha(0);
                        fadeAnimation.duration(300);
                        break;
                    // Refreshes and reschedules every 100 ms only while the controls are visible
                    // and playback runs; once either stops, the loop ends until show or the end of
                    // a seek restarts it.
                    case PROGRESS_UPDATE:
                        controller.updateProgress();
                        if (controller.controlsVisible && controller.activityRef.get().isPlaying()) {
                            sendEmptyMessageDelayed(PROGRESS_UPDATE, 100L);
                        }
                        break;
                }
            }
        }
    }
}
