/*
 * Runs audio and video playback as an Android service, holding one MediaPlayer at a time for an
 * item picked from a playlist that is taken from MediaLibrary, together with audio focus, a media
 * session, a status notification and a receiver for notification buttons and screen events.
 * Screens bind through ServiceBinder, call loadItem, and hear back through PlaybackListener.
 * loadItem and navigate set mediaUri before prepareMediaPlayer, whose prepared listener creates
 * the session and starts playback. At the end of an item, onPlaybackCompleted saves the position
 * to MediaDatabase and picks the next step from the repeat mode in PlayerSettings. Play, pause,
 * the focus listener and the receiver share pausedByUser, playWhenReady, completed and
 * hasAudioFocus, which decide whether a later focus gain or unlock resumes playback.
 */
package uk.hd.video.player.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.MediaLibrary;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.types.ForegroundState;
import uk.hd.video.player.types.PlayerEvent;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.PlayerActivity;
import uk.hd.video.player.util.UniqueRandom;
import uk.hd.video.player.util.VersionUtils;
import uk.hd.video.player.util.VolumeUtils;
import uk.hd.video.player.controls.PopupPlayerController;

/**
 * Service to handle audio/video playback
 */
public class PlayerService extends Service {
    /**
     * Records what updateNotification last did with the notification. It becomes Foreground once
     * startForeground has run, and stopNotification sets it back to None. Comparing it with the
     * new state shows when the service leaves the foreground.
     */
    private ForegroundState foregroundState = ForegroundState.None;
    private ServiceBinder binder = new ServiceBinder();

    private AppSettings appSettings;
    private PlayerSettings playerSettings;
    private MediaDatabase playbackHistory;

    /**
     * Set by a screen through setListener. While it is null, standalone navigation stops playback
     * instead of leaving it to a screen.
     */
    private PlaybackListener listener;
    private MainActivity.ServiceCallback mainCallback;
    private PlayerActivity.BrightnessCallback playerCallback;

    private NotificationManager notificationManager;
    private PlaybackReceiver receiver;

    private AudioManager audioManager;
    /**
     * Supplies the item index for Shuffle navigation, given the playlist size.
     */
    private UniqueRandom shuffleSelector;

    /**
     * Taken from MediaLibrary on each loadItem. It stays null until then, and in that case
     * navigate can only seek.
     */
    private List<MediaItem> playlist;
    private MediaItem currentItem;
    private MediaSessionCompat mediaSession;
    private MediaPlayer mediaPlayer;

    /**
     * Popup controller created by buildController and dropped by clearDisplay. Callers check
     * isShowing before they use it.
     */
    PopupPlayerController controller;
    private CountDownTimer sleepTimer;

    /**
     * Position of currentItem in playlist. reportPlaybackInfo skips the in-memory update when this
     * is -1 or past the end of the list.
     */
    private int playlistIndex;
    /**
     * Content URI that the next prepareMediaPlayer call creates its player for. It must be set
     * before each such call.
     */
    private Uri mediaUri;

    /**
     * Time shown by the background notification. It is set on the first build and zeroed by
     * stopNotification, so each new notification session gets a fresh time.
     */
    private long startTime;
    /**
     * True for an item opened on its own. navigate and the start-player action handle it
     * differently from a playlist item.
     */
    private boolean standalone;
    private boolean pausedByUser;
    /**
     * Becomes true only when a transient focus loss hits while playing. It lets the next focus
     * gain resume playback, and it stops pause from giving up the focus request.
     */
    private boolean playWhenReady;
    /**
     * Set when an item finishes and cleared by play, so that a focus gain cannot restart a
     * finished item.
     */
    private boolean completed;
    /**
     * Follows the last granted focus request or abandonment, so acquireAudioFocus does not ask
     * again while focus is held.
     */
    private boolean hasAudioFocus;

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                // Focus losses pause with byUser false, so isPausedByUser stays false and the gain
                // case below can resume. A transient loss that pauses playback keeps the focus
                // request, so that the gain arrives.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // For example, a transient loss while playing gives true and keeps a resume
                    // pending. A permanent loss gives false, so a later gain does not resume.
                    playWhenReady = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && isPlaying();
                    pause(false);
                    break;
                // A duck request leaves both volume and playback unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only when a player exists, the item has not finished, the user did
                    // not pause it, and the transient loss happened during playback.
                    if (mediaPlayer != null && !completed && !pausedByUser && playWhenReady) {
                        play();
                    }
                    break;
            }
        }
    };

    /**
     * Create a notification channel to support "Oreo" versions of Android.
     */
    private void createChannel() {
        // Creates the channel under the same id that buildNotification gives its builder. Low
        // importance posts the notification without sound.
        NotificationChannel channel = new NotificationChannel("uk.adevstudio.hd.video.player4k", "APlayer Channel", NotificationManager.IMPORTANCE_LOW);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Stop other media players.
     */
    private void pauseOtherPlayers() {
        // Sends the pause command only when the system reports another music stream as active.
        if (audioManager != null && audioManager.isMusicActive()) {
            Intent intent = new Intent("com.sec.android.app.music.musicservicecommand");
            intent.putExtra("command", "pause");
            sendBroadcast(intent);
        }
    }

    /**
     * Request audio focus for media playback.
     *
     * @return if focus was granted.
     */
    private boolean acquireAudioFocus() {
        // Skips a second request while focus is held. The flag is returned, so the result is false
        // when the manager is missing or the request is refused.
        if (audioManager != null && !hasAudioFocus) {
            int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
            }
        }

        return hasAudioFocus;
    }

    /**
     * Prepare the media player and attach callback listeners.
     */
    private void prepareMediaPlayer() {
        // The previous player is reset and released before a new one is created for mediaUri.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        try {
            // MediaPlayer.create returns null when it cannot create a player. attachListeners and
            // every later call that checks mediaPlayer then do nothing.
            mediaPlayer = MediaPlayer.create(this, mediaUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        attachListeners();
    }

    /**
     * Create a media session to use with remote control devices.
     */
    private void createMediaSession() {
        // The session of the previous item is released before its replacement is made.
        if (mediaSession != null) {
            mediaSession.release();
        }
        // A new session is created for each prepared item, with the same tag as the notification
        // channel.
        mediaSession = new MediaSessionCompat(this, "uk.adevstudio.hd.video.player4k");
        // Tapping the session's activity broadcasts the start-player action, which
        // PlaybackReceiver turns into opening PlayerActivity.
        mediaSession.setSessionActivity(createActionIntent("uk.adevstudio.hd.video.player4k.action_start_player"));
        mediaSession.setActive(true);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause(true);
            }

            @Override
            public void onSkipToPrevious() {
                // Repeat mode 0 is the mode that shuffles in onPlaybackCompleted, so both skip
                // directions pick an item through the shuffle selector.
                if (playerSettings.getRepeatMode() == 0) {
                    navigate(NavigationMode.Shuffle, false);
                } else {
                    navigate(NavigationMode.Previous, false);
                }
            }

            @Override
            public void onSkipToNext() {
                if (playerSettings.getRepeatMode() == 0) {
                    navigate(NavigationMode.Shuffle, false);
                } else {
                    navigate(NavigationMode.Next, false);
                }
            }

            @Override
            public void onSeekTo(long position) {
                // MediaPlayer.seekTo takes milliseconds as an int, so the session's long position
                // is narrowed.
                seek((int) position);
            }

            @Override
            public void onStop() {
                // Stop pauses as a user action and rewinds without releasing the player, so a
                // later play starts again from the beginning.
                pause(true);
                seek(0);
            }
        });
    }

    /**
     * Release locked audio focus.
     */
    private void releaseAudioFocus() {
        // The flag is cleared only when abandoning focus is granted, so a refused abandon still
        // counts as holding focus.
        if (audioManager != null && audioManager.abandonAudioFocus(focusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = false;
        }
    }

    public int getBufferedPercent() {
        return 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    public boolean isPlaying() {
        // Returns false while no player exists, for example before the first load or after
        // stopPlayback.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isControllerActive() {
        return controller != null && controller.isShowing();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same binder on every bind, and its getService hands back this instance.
        return binder;
    }

    @Override
    public void onCreate() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        playbackHistory = new MediaDatabase(getApplicationContext());

        appSettings = new AppSettings(this);
        playerSettings = new PlayerSettings(this);
        shuffleSelector = new UniqueRandom();
        receiver = new PlaybackReceiver();

        // Add intent filters to an IntentFilter.
        IntentFilter intentFilter = new IntentFilter();
        // These action strings match the ones createActionIntent wraps for the notification
        // buttons and the delete intent, so each button press comes back to PlaybackReceiver.
        intentFilter.addAction("uk.adevstudio.hd.video.player4k.action_start_player");
        intentFilter.addAction("uk.adevstudio.hd.video.player4k.action_play");
        intentFilter.addAction("uk.adevstudio.hd.video.player4k.action_next");
        intentFilter.addAction("uk.adevstudio.hd.video.player4k.action_previous");
        intentFilter.addAction("uk.adevstudio.hd.video.player4k.action_forward");
        intentFilter.addAction("uk.adevstudio.hd.video.player4k.action_backward");
        intentFilter.addAction("uk.adevstudio.hd.video.player4k.action_close");

        // Screen-off and unlock events drive the automatic pause and resume of the popup player.
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, intentFilter);

        // On versions with notification channels, the service shows a title-only PlayerStarted
        // notification before any item is loaded.
        if (VersionUtils.supportsNotificationChannels()) {
            createChannel();
            Notification notification = buildNotification(PlayerEvent.PlayerStarted, false);
            // hashCode is the notification id everywhere in this class, so every update replaces
            // the same notification and stopNotification can cancel it.
            startForeground(hashCode(), notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release media player.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        // The session is released here only where media-style notifications are supported.
        if (mediaSession != null && VersionUtils.supportsMediaStyle()) {
            mediaSession.release();
        }

        // Clears the mute and background flags so that the next run starts unmuted and out of
        // background mode.
        playerSettings.setMuteVolume(false);
        playerSettings.setBackgroundMode(false);
        MediaLibrary.release();

        // Stop and release notifications.
        stopNotification();

        // Release audio focus.
        releaseAudioFocus();

        // Unregisters the receiver that onCreate registered.
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Passes media-button intents delivered as start commands to the current session's
            // callback.
            androidx.media.session.MediaButtonReceiver.handleIntent(mediaSession, intent);
        }

        // Not sticky: if the system kills the service, it is not recreated until something starts
        // it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    public void mute() {
        if (mediaPlayer != null) {
            // Silences both channels while the player keeps running. unmute restores the volume to
            // 1.
            mediaPlayer.setVolume(0, 0);
        }
    }

    /**
     * Update the notification to match the current playback state.
     */
    public void updateNotification() {
        // Media keys reach the session's callback only for the actions its state lists, and
        // play/pause toggles by its playing or paused value.
        if (mediaSession != null) {
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP)
                    .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                            getPosition(), 1f)
                    .build());
        }
        // Without an item there is nothing to show, so any notification is removed.
        if (currentItem == null) {
            stopNotification();
            return;
        }

        // Playing maps to Foreground and paused maps to Background.
        ForegroundState newState = isPlaying() ? ForegroundState.Foreground : ForegroundState.Background;

        if (foregroundState != newState) {
            if (foregroundState == ForegroundState.Foreground) {
                // Passing false keeps the notification posted, so the background branch below can
                // replace it in place.
                stopForeground(false);
            }
        }

        if (newState == ForegroundState.Foreground) {
            // In background mode the foreground notification uses the custom layout with controls;
            // otherwise it shows the app name and the item title.
            Notification notification = buildNotification(playerSettings.isBackgroundMode() ? PlayerEvent.PlayerBackground : PlayerEvent.PlayerForeground, false);
            startForeground(hashCode(), notification);
        } else if (playerSettings.isBackgroundMode()) {
            // Dismissible while paused: the notification is not ongoing, and swiping it away sends
            // the close action through the delete intent.
            Notification notification = buildNotification(PlayerEvent.PlayerBackground, true);
            notificationManager.notify(hashCode(), notification);
        } else {
            stopNotification();
        }

        foregroundState = newState;
    }

    /**
     * Fired when playback has completed, update UI and play the next media item.
     */
    public void onPlaybackCompleted() {
        // Marked completed before the notification is refreshed so the finished item is not treated
        // as running.
        completed = true;
        updateNotification();

        // Modes 0 to 2 save the finished item at its full duration and notify the listener here.
        // Modes 3 and 4 leave this to navigate.
        if (playerSettings.getRepeatMode() == 0 || playerSettings.getRepeatMode() == 1 ||
                playerSettings.getRepeatMode() == 2) {
            reportPlaybackInfo(true);

            if (listener != null) {
                listener.onPlaybackStopped();
            }
        }

        // The screens and the popup are told while playlistIndex is still the finished item's,
        // so that in mode 3 they stop after the last item, not after the one before it.
        if (listener != null) {
            listener.onItemCompleted();
        }

        if (controller != null && controller.isShowing()) {
            controller.checkPlaybackEnded();
        }

        // Mode 0 shuffles, mode 1 stops, mode 2 reloads the same item, mode 3 moves on and stops
        // at the last item, and mode 4 moves on and wraps to the first item.
        switch (playerSettings.getRepeatMode()) {
            case 0:
                navigate(NavigationMode.Shuffle, true);
                break;
            case 1:
                stopPlayback();
                break;
            case 2:
                // mediaUri is unchanged, so a fresh player is created for the same item and its
                // prepared listener starts it again.
                prepareMediaPlayer();
                break;
            case 3:
            case 4:
                navigate(NavigationMode.Next, true);
                break;
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            // Focus is read before acquiring it, so other players are paused only on a fresh
            // grant, not on every play. Playback starts even when focus is refused.
            boolean hadAudioFocus = hasAudioFocus;
            boolean isFocusGranted = acquireAudioFocus();

            if (isFocusGranted && !hadAudioFocus) {
                pauseOtherPlayers();
            }

            mediaPlayer.start();
            updateNotification();
            // These flags are cleared after a start, so no resume is pending and a focus gain will
            // not call play again.
            completed = false;
            pausedByUser = false;
            playWhenReady = false;
        }
    }

    public void clearDisplay() {
        if (mediaPlayer != null) {
            // Detaching the surface lets audio continue with no view attached. The controller
            // reference is dropped as well.
            mediaPlayer.setDisplay(null);
        }

        controller = null;
    }

    public void attachListeners() {
        if (mediaPlayer != null) {
            // Runs createMediaSession before play, so the session exists when play refreshes the
            // notification and the playback state.
            mediaPlayer.setOnPreparedListener(mp -> {
                createMediaSession();
                play();

                // The listener hears of the new item only if playback actually began, for example
                // when focus handling did not stop it.
                if (listener != null && isPlaying()) {
                    listener.onItemLoaded(playlistIndex, currentItem);
                }

                if (controller != null && controller.isShowing()) {
                    controller.setMediaItem(currentItem);
                }
            });

            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted());
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            });

            /* Attaches error listener to the player. */
            mediaPlayer.setOnErrorListener((mp, what, extra) -> true);
        }
    }

    /**
     * Start the sleep timer using the set duration.
     */
    public void startSleepTimer() {
        // Time left is start plus duration minus now. For example, a 30-minute timer set 20
        // minutes ago leaves 600000 ms, and the new timer runs for that long. A timer that has
        // already expired gives a value of 0 or less, and nothing starts.
        long timeLeft = (playerSettings.getSleepTimerStart()
                + playerSettings.getSleepTimerDuration())
                - System.currentTimeMillis();

        if (timeLeft > 0) {
            // Cancels any earlier timer so that two timers cannot both finish.
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }

            sleepTimer = new CountDownTimer(timeLeft, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    sleepTimer = null;
                    // Zeroing both stored values makes a later startSleepTimer compute a negative
                    // time left, so the finished timer does not restart.
                    playerSettings.setSleepTimerDuration(0);
                    playerSettings.setSleepTimerStart(0);

                    // When both screen state statics are -1, playback is stopped and released.
                    // Otherwise it is paused and the notification removed, leaving the open screen
                    // its player.
                    if (PlayerActivity.activityState == -1 && MainActivity.activeScreen == -1) {
                        stopPlayback();
                    } else {
                        pause(true);
                        stopNotification();
                    }

                    if (controller != null && controller.isShowing()) {
                        controller.close();
                    }

                    if (playerCallback != null) {
                        playerCallback.close();
                    }

                    Toast.makeText(PlayerService.this, "Sleep timer is finished stopping playback.", Toast.LENGTH_LONG).show();
                }
            }.start();
        }
    }

    public void buildController() {
        // The popup is built for whatever currentItem holds now. It is null after stopPlayback.
        PopupPlayerController.Builder builder = PopupPlayerController.Builder.create(this);
        builder.setItem(currentItem);
        controller = builder.build();
    }

    public void cancelSleepTimer() {
        // The stored start and duration stay as they are, so startSleepTimer can later resume the
        // remaining time.
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
    }

    public void unmute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1, 1);
        }
    }

    public void reportPlaybackInfo(boolean playbackComplete) {
        if (currentItem == null) return;

        // Store the position reached in the current media.
        boolean saveMediaSettings = appSettings.isRememberMediaSettings();
        String path = currentItem.getIdentifier();

        // A completed item is stored at its full duration instead of the current position. For
        // example, a 90000 ms item is saved as 90000.
        int playbackPosition = playbackComplete ?
                (int) currentItem.getDuration() : getPosition();

        // -1 stands for a value that was not saved: remembering is off, or no player screen
        // supplies a brightness.
        float brightness = -1;
        float volume = -1;

        if (saveMediaSettings) {
            volume = VolumeUtils.getVolume(this);

            if (playerCallback != null) {
                brightness = playerCallback.getBrightness();
            }
        }

        Track track = new Track(path, playbackPosition, volume, brightness);
        // Saves the position, volume and brightness to the database under the item's identifier.
        playbackHistory.savePlaybackState(track);

        // Also attaches the track to the in-memory playlist entry, but only when the index points
        // inside the list.
        if (playlist != null && !playlist.isEmpty() && playlistIndex != -1) {
            if (playlistIndex < playlist.size()) {
                playlist.get(playlistIndex).setTrack(track);
            }
        }
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public int getPosition() {
        if (mediaPlayer != null) {
            // Both getters return milliseconds from the player, and 0 when no player exists.
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }

        return 0;
    }


    public int getPlaylistIndex() {
        return playlistIndex;
    }

    public MediaItem getCurrentItem() {
        return currentItem;
    }

    public List<MediaItem> getPlaylist() {
        return playlist;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void pausePlayback(boolean byUser) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            releaseAudioFocus();
            pausedByUser = byUser;
        }
    }

    public void setMainCallback(MainActivity.ServiceCallback mainCallback) {
        this.mainCallback = mainCallback;
    }

    public void setPlayerCallback(PlayerActivity.BrightnessCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void loadItem(int index, MediaItem item) {
        playlistIndex = index;
        currentItem = item;
        mediaUri = currentItem.getContentUri();
        // The playlist is replaced with MediaLibrary's current list on every load, so index must
        // refer to that list.
        playlist = MediaLibrary.getInstance().getItems();
        prepareMediaPlayer();
    }

    public void stopController() {
        controller.close();
    }

    /**
     * Move to another item of the playlist.
     */
    public void navigate(NavigationMode mode, boolean playbackCompleted) {
        // A single item opened on its own has no list to move through. Previous restarts it
        // after 5000 ms. Any other move saves its position, and stops playback when no listener is
        // attached.
        if (standalone) {
            // For example, Previous at 7000 ms while playing rewinds to 0. At 3000 ms it saves the
            // position instead, like any other move.
            if (mode == NavigationMode.Previous && isPlaying() && getPosition() > 5000) {
                seek(0);
            } else {
                reportPlaybackInfo(playbackCompleted);

                if (listener == null) {
                    stopPlayback();
                }
            }

            return;
        }

        // When play becomes false, the current item stays loaded and nothing is reloaded.
        int index = playlistIndex;
        boolean play = true;

        if (playlist != null) {
            reportPlaybackInfo(playbackCompleted);

            if (listener != null) {
                listener.onPlaybackStopped();
            }

            switch (mode) {
                case Next:
                    // For example, with 5 items at index 4, mode 4 wraps to 0, and any other mode
                    // stays at index 4 without reloading.
                    if (index + 1 < playlist.size()) {
                        index = index + 1;
                    } else {
                        if (playerSettings.getRepeatMode() == 4) {
                            // Wrap around to the first item.
                            index = 0;
                        } else {
                            index = playlistIndex;
                            play = false;
                        }
                    }
                    break;
                case Previous:
                    // More than 5 s into a playing item, Previous restarts that item instead of
                    // going back one.
                    if (isPlaying() && getPosition() > 5000) {
                        seek(0);
                        index = playlistIndex;
                        play = false;
                    } else {
                        if (index - 1 >= 0) {
                            index = index - 1;
                        } else {
                            index = playlistIndex;
                            play = false;
                        }
                    }
                    break;
                case Shuffle:
                    // A shuffle move always reloads, even when it lands on the current index.
                    index = shuffleSelector.nextUnique(playlist.size());
                    break;
            }

            if (play) {
                playlistIndex = index;
                // currentItem and mediaUri change before prepareMediaPlayer, which reads mediaUri.
                currentItem = playlist.get(playlistIndex);
                mediaUri = currentItem.getContentUri();
                prepareMediaPlayer();
            }
        } else {
            // Without a playlist, only the Previous restart can happen.
            if (mode == NavigationMode.Previous && getPosition() > 5000) {
                seek(0);
            }
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // The position is saved only for an item that has an identifier.
            if (currentItem.getIdentifier() != null) {
                reportPlaybackInfo(false);
            }

            // The player is released first, then focus and the notification are dropped, and the
            // references are cleared so that every mediaPlayer check sees no player.
            mediaPlayer.reset();
            mediaPlayer.release();
            releaseAudioFocus();
            stopNotification();
            currentItem = null;
            mediaPlayer = null;

            if (listener != null) {
                listener.onPlaybackStopped();
            }
        }

        // Background mode is switched off even when no player existed.
        playerSettings.setBackgroundMode(false);

        // On versions with notification channels, the main screen is told and the service stops
        // itself, which leads to onDestroy.
        if (VersionUtils.supportsNotificationChannels()) {
            if (mainCallback != null) {
                mainCallback.onServiceEvent();
            }

            stopSelf();
        }
    }

    public void pause(boolean byUser) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // A transient focus loss sets playWhenReady before it calls pause(false), so the focus
            // request stays and the later gain can resume. Every other pause gives focus up.
            if (!playWhenReady) {
                releaseAudioFocus();
            }
            updateNotification();
            // pausedByUser is recorded after the notification refresh. It blocks the focus-gain
            // and unlock resumes only when it is true.
            pausedByUser = byUser;
        } else {
            // Paused already, e.g. by a transient focus loss and then left: no resume stays
            // pending, and the focus request goes.
            playWhenReady = false;
            releaseAudioFocus();
        }
    }

    public void seek(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Build an instance of an ongoing playback notification.
     *
     * @return notification.
     */
    private Notification buildNotification(PlayerEvent state, boolean dismissible) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "uk.adevstudio.hd.video.player4k");
        builder.setSmallIcon(R.drawable.ic_notify);

        // PlayerStarted needs no item and shows the app name only. PlayerForeground adds the item
        // title. PlayerBackground builds the custom layouts with the playback buttons.
        switch (state) {
            case PlayerStarted:
                builder.setContentIntent(createActionIntent("uk.adevstudio.hd.video.player4k.action_start_player"));
                builder.setContentTitle(getResources().getString(R.string.app_name));
                break;
            case PlayerForeground:
                builder.setContentIntent(createActionIntent("uk.adevstudio.hd.video.player4k.action_start_player"));
                builder.setContentTitle(getResources().getString(R.string.app_name));
                builder.setContentText(currentItem.getTitle());
                break;
            case PlayerBackground:
                RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.notification_small_player);
                RemoteViews largeView = new RemoteViews(getPackageName(), R.layout.notification_large_player);
                Bitmap thumb = null;

                try {
                    // Any failure to load the thumbnail leaves it null, and the default audio icon
                    // is shown instead.
                    thumb = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(String.valueOf(currentItem.getThumbnailUri())));
                } catch (Exception ignored) {
                }

                if (thumb == null) {
                    smallView.setImageViewResource(R.id.iv_thumb, R.drawable.ic_default_audio);
                    largeView.setImageViewResource(R.id.iv_thumb, R.drawable.ic_default_audio);
                } else {
                    smallView.setImageViewBitmap(R.id.iv_thumb, thumb);
                    largeView.setImageViewBitmap(R.id.iv_thumb, thumb);
                }

                // startTime is kept across rebuilds, so the shown time stays fixed while the
                // notification updates.
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }

                int playPauseIcon;
                if (isPlaying()) {
                    playPauseIcon = R.drawable.ic_pause;
                } else {
                    playPauseIcon = R.drawable.ic_play;
                }

                smallView.setImageViewResource(R.id.ibn_play_pause, playPauseIcon);
                smallView.setTextViewText(R.id.tv_title, currentItem.getTitle());
                smallView.setOnClickPendingIntent(R.id.ibn_play_pause, createActionIntent("uk.adevstudio.hd.video.player4k.action_play"));
                smallView.setOnClickPendingIntent(R.id.ibn_next, createActionIntent("uk.adevstudio.hd.video.player4k.action_next"));
                smallView.setOnClickPendingIntent(R.id.ibn_previous, createActionIntent("uk.adevstudio.hd.video.player4k.action_previous"));

                largeView.setImageViewResource(R.id.ibn_play_pause, playPauseIcon);
                largeView.setTextViewText(R.id.tv_title, currentItem.getTitle());
                largeView.setTextViewText(R.id.tv_description, currentItem.getTitle());
                largeView.setOnClickPendingIntent(R.id.ibn_play_pause, createActionIntent("uk.adevstudio.hd.video.player4k.action_play"));
                largeView.setOnClickPendingIntent(R.id.ibn_next, createActionIntent("uk.adevstudio.hd.video.player4k.action_next"));
                largeView.setOnClickPendingIntent(R.id.ibn_previous, createActionIntent("uk.adevstudio.hd.video.player4k.action_previous"));
                largeView.setOnClickPendingIntent(R.id.ibn_forward, createActionIntent("uk.adevstudio.hd.video.player4k.action_forward"));
                largeView.setOnClickPendingIntent(R.id.ibn_backward, createActionIntent("uk.adevstudio.hd.video.player4k.action_backward"));
                largeView.setOnClickPendingIntent(R.id.ibn_close, createActionIntent("uk.adevstudio.hd.video.player4k.action_close"));

                builder.setContentTitle(currentItem.getTitle());
                builder.setContentText(currentItem.getTitle());
                builder.setAutoCancel(false);
                // Ongoing unless dismissible, so it can be swiped away only while paused in
                // background mode.
                builder.setOngoing(!dismissible);
                builder.setCustomContentView(smallView);
                builder.setCustomBigContentView(largeView);
                builder.setWhen(startTime);
                builder.setContentIntent(createActionIntent("uk.adevstudio.hd.video.player4k.action_start_player"));
                // Swiping the notification away sends the same close action as the close button.
                builder.setDeleteIntent(createActionIntent("uk.adevstudio.hd.video.player4k.action_close"));

                if (VersionUtils.supportsExtendedNotificationOptions()) {
                    builder.setShowWhen(false);
                }

                if (VersionUtils.supportsMediaStyle()) {
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
                    style.setMediaSession(mediaSession.getSessionToken());
                    builder.setStyle(style);
                }
                break;
        }

        return builder.build();
    }

    /**
     * Remove the visible notification.
     */
    public void stopNotification() {
        // stopForeground(true) removes the foreground notification, and cancel removes one posted
        // through notify. Both are needed because the background branch posts without going
        // foreground.
        stopForeground(true);
        notificationManager.cancel(hashCode());
        startTime = 0;
        foregroundState = ForegroundState.None;
    }

    /**
     * Create and return a new pending intent.
     *
     * @param action the action to use with the intent.
     * @return new pending intent.
     */
    private PendingIntent createActionIntent(String action) {
        // Each button uses a different action, so each gets its own pending broadcast even though
        // all share request code 0. FLAG_UPDATE_CURRENT reuses a matching one.
        return PendingIntent.getBroadcast(this, 0, new Intent(action),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public class ServiceBinder extends Binder {
        /**
         * Gives bound screens direct access to this service instance.
         */
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Previous and Next step through the playlist, and Shuffle asks the shuffle selector for an
     * index.
     */
    public enum NavigationMode {
        Previous, Next, Shuffle
    }

    /**
     * Handles the broadcasts registered in onCreate, both from notification buttons and from
     * screen events.
     */
    public class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "uk.adevstudio.hd.video.player4k.action_start_player":
                        // Opening the player screen always clears mute first.
                        playerSettings.setMuteVolume(false);
                        unmute();

                        // The screen is launched unless PlayerActivity.activityState is 2. It
                        // receives playlistIndex, and for a standalone item also its content URI
                        // and a launched-from-service flag.
                        if (PlayerActivity.activityState != 2) {
                            Intent mediaIntent = new Intent(context, PlayerActivity.class);
                            Bundle data = new Bundle();
                            data.putInt("media_index", playlistIndex);

                            if (standalone) {
                                mediaIntent.setData(currentItem.getContentUri());
                                data.putBoolean("launched_from_service", true);
                            }

                            mediaIntent.putExtra("intent_bundle", data);
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // service context.
                            mediaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(mediaIntent);
                        }
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_play":
                        // One button toggles: it plays when stopped and pauses as a user action
                        // when playing.
                        if (!isPlaying()) {
                            play();
                        } else {
                            pause(true);
                        }
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_next":
                        // As with the session callbacks, repeat mode 0 sends both next and
                        // previous to Shuffle.
                        if (playerSettings.getRepeatMode() == 0) {
                            navigate(NavigationMode.Shuffle, false);
                        } else {
                            navigate(NavigationMode.Next, false);
                        }
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_previous":
                        if (playerSettings.getRepeatMode() == 0) {
                            navigate(NavigationMode.Shuffle, false);
                        } else {
                            navigate(NavigationMode.Previous, false);
                        }
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_backward":
                        // Rewinds 10 s, clamped at 0. For example, 25000 ms goes to 15000, and
                        // 7000 ms goes to 0.
                        seek(getPosition() - 10000 > 0 ? getPosition() - 10000 : 0);
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_forward":
                        // Skips ahead 10 s, clamped at the duration. For example, 55000 ms in a
                        // 60000 ms item goes to 60000.
                        seek(getPosition() + 10000 < getDuration() ? getPosition() + 10000 : getDuration());
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_close":
                        // The popup is closed before playback is stopped or paused.
                        if (controller != null && controller.isShowing()) {
                            controller.close();
                        }

                        if (PlayerActivity.activityState == -1 && MainActivity.activeScreen == -1) {
                            stopPlayback();
                        } else {
                            pause(true);
                            stopNotification();
                        }
                        break;
                    case Intent.ACTION_USER_PRESENT:
                        // With the popup controller showing and background mode off, playback
                        // pauses when the screen turns off and resumes when the user unlocks, unless
                        // the user had paused it.
                        if (!playerSettings.isBackgroundMode() && isControllerActive() && !pausedByUser) {
                            play();
                        }
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        // Pauses with byUser false, so the unlock case above may resume it.
                        if (!playerSettings.isBackgroundMode() && isControllerActive() && isPlaying()) {
                            pause(false);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Callbacks from the service to the attached screen. onItemLoaded fires after a prepared item
     * starts playing, onItemCompleted fires at the end of an item, and onPlaybackStopped fires on
     * navigation, stop and some completions.
     */
    public interface PlaybackListener {
        void onItemLoaded(int position, MediaItem item);

        void onItemCompleted();

        void onPlaybackStopped();
    }
}
