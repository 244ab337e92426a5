/*
 * Runs full-screen playback of one media item, drawing the bound PlayerService's MediaPlayer onto
 * a TextureView for LocalMedia or showing artwork for other items. onCreate checks storage
 * permissions and starts the service, and loadMediaFromIntent then picks currentMedia from either
 * a data URI or the MediaLibrary list. onResume binds the service, and onSurfaceTextureAvailable
 * polls until it is bound before calling startPlayback, which asks the service to loadItem. The
 * service answers through onItemLoaded, which builds the controls and restores saved volume,
 * brightness and position. onPause detaches the surface and unbinds; resumeNeeded makes the next
 * onResume reattach it, while gesture, menu and option callbacks forward to the service and
 * PlayerSettings.
 */
package uk.hd.video.player.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.applications.GlideHelper;
import uk.hd.video.player.binding.PlayerSurfaceBinding;
import uk.hd.video.player.callbacks.OnLevelChangedListener;
import uk.hd.video.player.callbacks.PlayerGestureListener;
import uk.hd.video.player.media.MediaStoreHelper;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.MediaLibrary;
import uk.hd.video.player.model.StreamMedia;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.services.PlayerService;
import uk.hd.video.player.ui.customViews.ResizeableTextureView;
import uk.hd.video.player.ui.customViews.ToastUtils;
import uk.hd.video.player.util.BrightnessUtils;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.ServiceUtils;
import uk.hd.video.player.util.TimeFormatter;
import uk.hd.video.player.util.VersionUtils;
import uk.hd.video.player.util.VolumeUtils;
import uk.hd.video.player.util.permissions.ExcludedFolders;
import uk.hd.video.player.adapter.MoreOptionsAdapter;
import uk.hd.video.player.controls.PlayerControlsView;
import uk.hd.video.player.dialogs.AlertDialogFragment;
import uk.hd.video.player.dialogs.DetailsDialogFragment;
import uk.hd.video.player.dialogs.MediaQueueDialog;
import uk.hd.video.player.dialogs.SleepTimerDialog;

public class PlayerActivity extends SlideTransitionActivity implements TextureView.SurfaceTextureListener, MediaPlayer.OnVideoSizeChangedListener, PlayerService.PlaybackListener,
        PlayerGestureListener, OnLevelChangedListener, PlayerControlsView.ZoomListener, PlayerControlsView.OptionListener {

    /**
     * Static lifecycle marker shared by every instance: onCreate sets 1, onResume 2, onPause 3 and
     * onDestroy -1. showAudioCover reads it so that artwork is loaded only while the screen is
     * resumed.
     */
    public static int activityState = -1;
    /**
     * Set from the bindService result in onResume and again in onServiceConnected, and cleared in
     * onPause and onServiceDisconnected. onPause relies on it to call unbindService only for a
     * binding that is actually held.
     */
    public static boolean serviceBound;

    /**
     * Set by enterPopupPlay just before finish, so that finish does not stop playback and onPause
     * neither pauses the player nor clears its surface while the popup controller takes over.
     */
    private boolean closing;
    /**
     * Set at the start of loadMediaFromIntent so onResume loads the intent only once. onPause also
     * uses it to decide whether there is a surface to detach and a later resume to arrange.
     */
    private boolean initialized;
    private PlayerSurfaceBinding binding;
    private MediaDatabase mediaRepository;
    private AppSettings appPreferences;
    private PlayerSettings playerPreferences;
    private MediaItem currentMedia;
    private MediaQueueDialog dialog;
    /**
     * Set by onPause once media is loaded, and cleared by startPlayback after it has reattached
     * the display and resumed the player.
     */
    private boolean resumeNeeded;
    private PlayerControlsView playerControls;
    /**
     * Directory id taken from MediaLibrary for list launches. finish passes it back as
     * "reference_id" when it has to relaunch MainActivity.
     */
    private int referenceId;
    private PlayerService playerService;
    /**
     * Position in mediaList. It stays -1 for data-URI launches, and that value is passed to the
     * service's loadItem as is.
     */
    private int currentIndex = -1;
    /**
     * One-shot flag that makes the next onSurfaceTextureAvailable only reattach the display and
     * build controls, without asking the service to load the item again.
     */
    private boolean launchedFromService;
    private SurfaceTexture surfaceTexture;
    private List<MediaItem> mediaList;
    /**
     * True when the launch intent carries a data URI. It turns on autoplay in the controls, is
     * passed to the service, and makes finish skip the return to MainActivity and the result
     * intent.
     */
    private boolean standalone;
    /**
     * Last known video size in pixels, which stays zero until the player reports one. Every refit
     * path checks that both values are above zero before calling setVideoSize.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * List indexes that playback has stopped on, added without duplicates by onPlaybackStopped and
     * returned to the caller by finish as the "played_indexes" extra.
     */
    private List<Integer> playedIndexes;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast assumes a local, same-process bind. The activity registers itself for
            // playback events and gives the service a callback that reads this window's brightness
            // and can finish the screen.
            PlayerService.ServiceBinder serviceBinder = (PlayerService.ServiceBinder) binder;
            playerService = serviceBinder.getService();
            playerService.setListener(PlayerActivity.this);
            playerService.setPlayerCallback(new BrightnessCallback() {
                @Override
                public float getBrightness() {
                    return BrightnessUtils.getBrightness(PlayerActivity.this);
                }

                @Override
                public void close() {
                    finish();
                }
            });
            // standalone is already set by onCreate, because binding only starts in onResume.
            playerService.setStandalone(standalone);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared. The playerService reference is kept, so methods that guard
            // on playerService != null still reach the old instance.
            serviceBound = false;
        }
    };

    /**
     * On Oreo and later a service started from here must use startForegroundService, and the
     * platform then expects the service to call startForeground soon after. Media loading waits
     * until this point because reading MediaStore needs the storage permissions that were just
     * confirmed.
     */
    private void startPlayerService() {
        Intent playbackIntent = new Intent(this, PlayerService.class);
        if (VersionUtils.isOreoOrLater()) {
            startForegroundService(playbackIntent);
        } else {
            startService(playbackIntent);
        }
        loadMediaFromIntent();
    }

    /**
     * Both permissions must be granted. onResume does nothing at all while either is missing, for
     * example while the permission dialog is still open.
     */
    private boolean hasStoragePermission() {
        boolean hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return hasWritePermission && hasReadPermission;
    }

    /**
     * 0 follows all sensor rotations, 1 locks portrait and 2 allows either landscape. Any other
     * value leaves the requested orientation unchanged.
     */
    private void applyOrientation() {
        switch (playerPreferences.getScreenRotation()) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    /**
     * Builds the controls view into videoFrame only once and registers this activity as its every
     * listener. Later calls, such as onItemLoaded after a track change, only swap the media item,
     * so listeners are never registered twice.
     */
    private void initControls() {
        if (playerControls == null) {
            PlayerControlsView.Builder viewBuilder = PlayerControlsView.Builder.create(this);
            viewBuilder.setMediaItem(currentMedia);
            viewBuilder.setAutoPlay(standalone);
            viewBuilder.setZoomListener(this);
            viewBuilder.setMenuListener(this);
            viewBuilder.setOptionListener(this);
            viewBuilder.setPlayerListener(this);
            playerControls = viewBuilder.build(binding.videoFrame);
        } else {
            playerControls.setMediaItem(currentMedia);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void loadMediaFromIntent() {
        // Set before any early finish, so a resume after a failed load does not try to load again.
        initialized = true;
        Intent intent = getIntent();

        if (intent != null) {
            // Optional extras bundle. In the URI branch it decides whether the service is started
            // here; in the list branch it supplies the index and marks a service launch.
            Bundle playerBundle = intent.getBundleExtra("intent_bundle");
            if (intent.getData() != null) {
                Uri mediaUri = intent.getData();
                long mediaId;
                try {
                    String uriString = mediaUri.toString();
                    // The last path segment is read as a numeric id. For example, a URI ending in
                    // "/42" looks up id 42 in MediaDatabase. A non-numeric tail throws
                    // NumberFormatException, and the catch below wraps the raw URI instead.
                    mediaId = Long.parseLong(uriString.substring(uriString.lastIndexOf("/") + 1));
                    currentMedia = mediaRepository.getMedia(mediaId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The fallback item carries nothing but the content URI, so title, type and
                    // track data come from MediaItem defaults.
                    currentMedia = new MediaItem() {
                        @Override
                        public Uri getContentUri() {
                            return super.getContentUri();
                        }
                    };
                    currentMedia.setContentUri(mediaUri);
                }

                // Reached when the repository has no row for the id. The content resolver is
                // queried directly. A MIME type starting with "video" picks firstVideo, and
                // anything else, including a null type, picks firstAudio.
                if (currentMedia == null) {
                    Cursor cursor = getContentResolver().query(mediaUri, null, null, null, null);
                    if (cursor != null) {
                        MediaStoreHelper mediaAccessor = new MediaStoreHelper(this);
                        String mime = getContentResolver().getType(mediaUri);
                        if (mime != null && mime.startsWith("video")) {
                            currentMedia = mediaAccessor.firstVideo(cursor);
                        } else {
                            currentMedia = mediaAccessor.firstAudio(cursor);
                        }
                        cursor.close();

                        if (currentMedia == null) {
                            currentMedia = new MediaItem() {
                                @Override
                                public Uri getContentUri() {
                                    return super.getContentUri();
                                }
                            };
                            currentMedia.setContentUri(mediaUri);
                        }

                    } else {
                        currentMedia = new MediaItem() {
                            @Override
                            public Uri getContentUri() {
                                return super.getContentUri();
                            }
                        };
                        currentMedia.setContentUri(mediaUri);
                    }
                }

                // With no bundle, the service is started here if ServiceUtils reports it is not
                // running. With a bundle, "launched_from_service" makes onSurfaceTextureAvailable
                // skip reloading an item the service already holds.
                if (playerBundle == null) {
                    if (!ServiceUtils.isServiceRunning(this, PlayerService.class)) {
                        startService(new Intent(PlayerActivity.this, PlayerService.class));
                    }
                } else {
                    boolean serviceLaunched = playerBundle.getBoolean("launched_from_service");
                    if (serviceLaunched) {
                        this.launchedFromService = true;
                    }
                }

            } else {
                // With no data URI, the playlist is whatever the MediaLibrary singleton currently
                // holds. A null list means there is nothing to play, so the screen closes.
                MediaLibrary library = MediaLibrary.getInstance();
                mediaList = library.getItems();
                if (mediaList != null) {
                    referenceId = library.getDirectoryId();
                } else {
                    finish();
                    return;
                }

                // The index comes from the bundle (which also marks a service launch) or from the
                // "media_index" extra. An absent extra reads as -1 and closes the screen. The
                // index is used as given, without a range check.
                if (playerBundle != null) {
                    currentIndex = playerBundle.getInt("media_index");
                    currentMedia = mediaList.get(currentIndex);
                    launchedFromService = true;
                } else if (intent.getIntExtra("media_index", -1) != -1) {
                    currentIndex = intent.getIntExtra("media_index", -1);
                    currentMedia = mediaList.get(currentIndex);
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Artwork is loaded only while activityState is 2 (resumed). The thumbnail URI is preferred over
     * the identifier.
     */
    private void showAudioCover() {
        binding.textureView.setVisibility(View.GONE);
        binding.albumArt.setVisibility(View.VISIBLE);
        if (activityState == 2) {
            // Glide receives the thumbnail URI when there is one, and otherwise the identifier.
            // The default audio icon is shown until the image arrives.
            Object data = currentMedia.getThumbnailUri() != null ? currentMedia.getThumbnailUri() : currentMedia.getIdentifier();
            GlideHelper.with(this)
                    .load(data)
                    .placeholder(R.drawable.ic_default_audio)
                    .into(binding.albumArt);
        }
    }

    /**
     * Gives the service's MediaPlayer a new Surface built on the current texture. The current
     * video size is read at once, so resizing works before the first size-change callback, and
     * this activity is registered to hear later changes. Any exception is printed and dropped,
     * which leaves the view visible but not attached.
     */
    private void showVideoSurface() {
        binding.albumArt.setVisibility(View.GONE);
        binding.textureView.setVisibility(View.VISIBLE);
        // With no texture yet, only the view visibility changes; onSurfaceTextureAvailable later
        // drives playback.
        if (surfaceTexture != null) {
            try {
                MediaPlayer player = playerService.getMediaPlayer();
                player.setSurface(new Surface(surfaceTexture));

                videoWidth = player.getVideoWidth();
                videoHeight = player.getVideoHeight();

                player.setOnVideoSizeChangedListener(this);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until the service is bound. After a pause it reattaches the display and
     * resumes, unless the user paused. If the service is already playing the same identifier, it
     * only reattaches and builds controls, so playback is not restarted. Otherwise it loads the
     * item, and the result comes back through onItemLoaded.
     */
    private void startPlayback() {
        if (playerService != null) {
            if (resumeNeeded) {
                if (this.currentMedia instanceof LocalMedia) {
                    showVideoSurface();
                } else {
                    showAudioCover();
                }
                if (!playerService.isPlaying() && !playerService.isPausedByUser()) {
                    playerService.play();
                }
                resumeNeeded = false;
            } else {
                if (isPlaying()) {
                    MediaItem current = playerService.getCurrentItem();
                    if (current != null && current.getIdentifier() != null && current.getIdentifier().equals(currentMedia.getIdentifier())) {
                        if (this.currentMedia instanceof LocalMedia) {
                            showVideoSurface();
                        } else {
                            showAudioCover();
                        }
                        initControls();
                        return;
                    }
                    // The outgoing item's playback info is reported, with false, before a
                    // different item is loaded over it.
                    playerService.reportPlaybackInfo(false);
                }
                playerService.loadItem(currentIndex, currentMedia);
            }
        }
    }

    /**
     * Needs overlay permission first; without it the permission flow starts and playback is left
     * alone. closing is set before finish, so finish and onPause leave the player running for the
     * floating controller. Nothing happens while the service is unbound.
     */
    private void enterPopupPlay() {
        if (canDrawOverlays()) {
            if (playerService != null) {
                closing = true;
                if (!playerService.isPlaying()) {
                    playerService.play();
                }
                playerService.buildController();
                finish();
            }
        } else {
            requestOverlayPermission();
        }
    }

    /**
     * These accessors answer 0 or false until the service is bound, so the controls can poll them
     * safely at any time.
     */
    public long getPosition() {
        long position = 0L;
        if (playerService != null) {
            position = playerService.getPosition();
        }
        return position;
    }

    public long getDuration() {
        long duration = 0L;
        if (playerService != null) {
            duration = playerService.getDuration();
        }
        return duration;
    }

    public boolean isCompleted() {
        return playerService != null && playerService.isCompleted();
    }

    public boolean isPlaying() {
        return playerService != null && playerService.isPlaying();
    }

    public void play() {
        if (playerService != null) {
            playerService.play();
        }
    }

    /**
     * Before Marshmallow there is no write-settings permission, so the answer is always true
     * there.
     */
    public boolean canWriteSettings() {
        return !VersionUtils.isMarshmallowOrLater() || Settings.System.canWrite(this.getApplicationContext());
    }

    @Override
    public void finish() {
        // Playback stops with the screen unless background mode is on or the screen is closing
        // into popup play.
        if (playerService != null && !playerPreferences.isBackgroundMode() && !closing) {
            playerService.stopPlayback();
        }

        // A standalone launch only disables the exit transition. A list launch reopens
        // MainActivity when MainActivity.activeScreen is -1, then returns the played indexes as
        // its result.
        if (standalone) {
            setTransitionDisabled(true);
        } else {
            if (MainActivity.activeScreen == -1) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("reference_id", referenceId);
                startActivityWithTransition(intent);
            }

            Intent resultIntent = new Intent();
            // The cast holds because onCreate always creates playedIndexes as an ArrayList.
            resultIntent.putIntegerArrayListExtra("played_indexes", (ArrayList<Integer>) playedIndexes);
            setResult(Activity.RESULT_OK, resultIntent);
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // While the controls are locked, back presses are ignored.
        if (playerControls == null || !playerControls.isLocked()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (playerControls != null) {

            // Side buttons are shown only in landscape. Other orientation values leave them as
            // they are.
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    playerControls.showSideButtons();
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    playerControls.hideSideButtons();
                    break;
            }

            // The video is refitted to the new screen size only at scale 1.0. A pinch-zoomed view
            // keeps its scale, and the refit waits until the video size is known.
            if (playerControls.getScaleFactor() == 1.0f && currentMedia instanceof LocalMedia && videoWidth > 0 && videoHeight > 0) {
                int containerWidth = (int) ScreenUtils.getScreenWidth(this, ScreenUtils.DimensionUnit.PIXEL, false);
                int containerHeight = (int) ScreenUtils.getScreenHeight(this, ScreenUtils.DimensionUnit.PIXEL, false);
                binding.textureView.setVideoSize(
                        containerWidth, containerHeight, videoWidth, videoHeight,
                        ResizeableTextureView.ScaleMode.fromCode(playerPreferences.getScreenResize()));
            }
        }

        // An open queue dialog is resized so it fits the rotated window.
        if (dialog != null && dialog.isShowing()) {
            dialog.adjustWindowSize();
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // activityState 1 marks a created screen that has not resumed yet.
        activityState = 1;

        binding = DataBindingUtil.setContentView(this, R.layout.activity_player);
        // The repository and settings objects must exist before startPlayerService below, because
        // loadMediaFromIntent and applyOrientation read them.
        mediaRepository = new MediaDatabase(getApplicationContext());
        appPreferences = new AppSettings(this);
        playerPreferences = new PlayerSettings(this);

        playedIndexes = new ArrayList<>();

        applyOrientation();

        // The listener is attached before any texture can exist, so onSurfaceTextureAvailable is
        // never missed.
        binding.textureView.setSurfaceTextureListener(this);

        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            standalone = true;
        }

        // When permissions are missing, a request goes out and starting the service waits for
        // onRequestPermissionsResult.
        if (checkPermissions()) {
            startPlayerService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityState = -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = 3;

        // The player is detached from a texture that may be destroyed while the screen is hidden.
        // This is skipped when closing, so popup play keeps its output. resumeNeeded lets onResume
        // and startPlayback reattach later.
        if (initialized) {
            if (playerService != null && playerService.getMediaPlayer() != null && !closing) {
                playerService.getMediaPlayer().setSurface(null);
            }
            resumeNeeded = true;
        }

        if (serviceBound && playerService != null) {
            // Playback pauses with the screen unless background mode is on or popup play is taking
            // over.
            if (!closing && !playerPreferences.isBackgroundMode()) {
                playerService.pause(false);
            }

            // Listeners are cleared before unbinding, so the service stops calling back into a
            // paused activity.
            playerService.setListener(null);
            playerService.setPlayerCallback(null);
            unbindService(serviceConnection);
            serviceBound = false;
        } else if (serviceBound) {
            // Paused before the connection arrived: the binding is still undone.
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int denied = 0;

        // 266 is the request code that checkPermissions uses. Any denial at all switches to the
        // dialog path.
        switch (requestCode) {
            case 266:
                for (int state : grantResults) {
                    if (state == PackageManager.PERMISSION_DENIED) {
                        denied++;
                    }
                }
                if (denied == 0) {
                    startPlayerService();
                } else {
                    boolean retryDialogShown = false;
                    for (int i = 0; i < grantResults.length; i++) {
                        // A granted permission needs no dialog.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        // When no rationale is due after a denial, the system will not ask again,
                        // so this dialog sends the user to the app's settings page. Every such
                        // permission gets its own dialog, and cancelling one closes the player.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            AlertDialogFragment.AlertDialogBuilder builder = AlertDialogFragment.AlertDialogBuilder.create(this);
                            builder.setTitle(getString(R.string.heading_permission_allow));
                            builder.setMessage(getString(R.string.message_read_write_permission));
                            builder.setTextColor(getResources().getColor(R.color.colorWhite, null));
                            builder.setTranslucentBackground(true);
                            builder.setIconResource(R.drawable.icd_warning);
                            builder.setListener(new AlertDialogFragment.AlertDialogListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    // On return from settings, onResume checks
                                    // hasStoragePermission again before doing anything.
                                    startActivityForResult(intent, 266);
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }

                                @Override
                                public void onDismiss() {
                                }
                            });
                            builder.show();
                        } else if (!retryDialogShown) {
                            AlertDialogFragment.AlertDialogBuilder builder = AlertDialogFragment.AlertDialogBuilder.create(this);
                            // This retry dialog cannot be dismissed without a choice: confirming
                            // asks again and cancelling closes the player.
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.heading_permission_allow));
                            builder.setMessage(getString(R.string.message_read_write_permission));
                            builder.setTextColor(getResources().getColor(R.color.colorWhite, null));
                            builder.setTranslucentBackground(true);
                            builder.setIconResource(R.drawable.icd_warning);
                            builder.setListener(new AlertDialogFragment.AlertDialogListener() {
                                @Override
                                public void onConfirm() {
                                    checkPermissions();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }

                                @Override
                                public void onDismiss() {
                                }
                            });
                            builder.show();
                            retryDialogShown = true;
                        }
                    }
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = 2;

        // Without storage permissions, onResume skips loading, binding and playback completely.
        if (hasStoragePermission()) {
            if (!initialized) {
                loadMediaFromIntent();
            }

            Intent serviceIntent = new Intent(this, PlayerService.class);
            // BIND_AUTO_CREATE creates the service if needed. The connection arrives
            // asynchronously, so startPlayback below works with whatever playerService reference
            // is held, and does nothing while it is still null.
            serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

            // StreamMedia needs no texture, so it can resume at once. Other items wait for a
            // surface, and then onSurfaceTextureAvailable calls startPlayback.
            if (resumeNeeded && (currentMedia instanceof StreamMedia || surfaceTexture != null)) {
                startPlayback();
            }

            if (playerControls != null) {
                playerControls.show();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        // Stored so that showVideoSurface and onResume can tell whether a drawable surface exists.
        this.surfaceTexture = surfaceTexture;
        final Handler handler = new Handler();
        // Retry until the service has been bound
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms on the main thread until the binding delivers playerService.
                // A running popup controller is stopped because playback is back on the full
                // screen.
                if (playerService != null) {
                    if (playerService.isControllerActive()) {
                        playerService.stopController();
                    }
                    if (launchedFromService) {
                        launchedFromService = false;
                        if (currentMedia instanceof LocalMedia) {
                            showVideoSurface();
                        } else {
                            showAudioCover();
                        }
                        initControls();
                    } else {
                        startPlayback();
                    }
                } else {
                    handler.postDelayed(this, 100L);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Clearing the field makes onResume wait for a new texture instead of resuming onto a gone
     * one. Returning true lets the view release the texture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Sizes are always stored, even zero, but only a positive width and height trigger a
        // refit. Unlike onConfigurationChanged, this refits whatever the current zoom scale is.
        videoWidth = width;
        videoHeight = height;
        if (videoWidth > 0 && videoHeight > 0) {
            int containerWidth = (int) ScreenUtils.getScreenWidth(this, ScreenUtils.DimensionUnit.PIXEL, false);
            int containerHeight = (int) ScreenUtils.getScreenHeight(this, ScreenUtils.DimensionUnit.PIXEL, false);
            binding.textureView.setVideoSize(
                    containerWidth, containerHeight, videoWidth, videoHeight,
                    ResizeableTextureView.ScaleMode.fromCode(playerPreferences.getScreenResize()));
        }
    }

    /**
     * On the first request, the system overlay screen opens directly (Marshmallow and later) and
     * the request is recorded. Later requests first show an explaining dialog with only a confirm
     * button, which reopens that screen. Before Marshmallow, canDrawOverlays is always true, so
     * enterPopupPlay never gets here.
     */
    public void requestOverlayPermission() {
        if (!appPreferences.isOverlayAlreadyAsked()) {
            if (VersionUtils.isMarshmallowOrLater()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 220);
            }
            appPreferences.setOverlayAlreadyAsked(true);
        } else {
            AlertDialogFragment.AlertDialogBuilder builder = AlertDialogFragment.AlertDialogBuilder.create(this);
            builder.setTitle(getString(R.string.heading_permission_warning));
            builder.setMessage(getString(R.string.message_overlay_permission));
            builder.setTextColor(getResources().getColor(R.color.colorWhite));
            builder.hideNegativeButton(true);
            builder.setTranslucentBackground(true);
            builder.setIconResource(R.drawable.icd_warning);
            builder.setListener(new AlertDialogFragment.AlertDialogListener() {
                @Override
                public void onConfirm() {
                    if (VersionUtils.isMarshmallowOrLater()) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 220);
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDismiss() {
                }
            });
            builder.show();
        }
    }

    /**
     * Follows the same first-time and then explaining-dialog pattern for the write-settings
     * screen. A missing settings activity on the first attempt shows a toast, and the request is
     * still recorded as asked.
     */
    public void requestWriteSettingsPermission() {
        if (!appPreferences.isSettingsAlreadyAsked()) {
            if (VersionUtils.isMarshmallowOrLater()) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 266);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, "Error occurred while getting settings permission.", Toast.LENGTH_LONG).show();
                }
            }
            appPreferences.setSettingsAlreadyAsked(true);
        } else {
            AlertDialogFragment.AlertDialogBuilder builder = AlertDialogFragment.AlertDialogBuilder.create(this);
            builder.setTitle(getString(R.string.heading_permission_warning));
            builder.setMessage(getString(R.string.message_settings_permission));
            builder.setTextColor(getResources().getColor(R.color.colorWhite));
            builder.hideNegativeButton(true);
            builder.setTranslucentBackground(true);
            builder.setIconResource(R.drawable.icd_warning);
            builder.setListener(new AlertDialogFragment.AlertDialogListener() {
                @Override
                public void onConfirm() {
                    if (VersionUtils.isMarshmallowOrLater()) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 266);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDismiss() {
                }
            });
            builder.show();
        }
    }

    /**
     * Requests, in one call with code 266, only the entries of ExcludedFolders.permissions that
     * are not yet granted. It returns true when nothing is missing. false means a request is
     * pending and its answer arrives in onRequestPermissionsResult.
     */
    public boolean checkPermissions() {
        List<String> permissions = new ArrayList<>();
        for (String permission : ExcludedFolders.permissions) {
            int checkCode = ContextCompat.checkSelfPermission(this, permission);
            if (checkCode != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 266);
            return false;
        }
        return true;
    }

    public boolean canDrawOverlays() {
        return !VersionUtils.isMarshmallowOrLater() || Settings.canDrawOverlays(this.getApplicationContext());
    }

    public int getBufferedPercent() {
        int bufferedPercent = 0;
        if (playerService != null) {
            bufferedPercent = playerService.getBufferedPercent();
        }
        return bufferedPercent;
    }

    /**
     * Control-button taps go through pause(true). Other callers, such as the sleep-timer option,
     * go through pausePlayback(true).
     */
    public void pause(boolean buttonTap) {
        if (playerService != null) {
            if (buttonTap) {
                playerService.pause(true);
            } else {
                playerService.pausePlayback(true);
            }
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Each index is recorded at most once. URI launches have a null mediaList, so nothing is
        // recorded for them.
        if (!playedIndexes.contains(currentIndex)) {
            if (mediaList != null && !mediaList.isEmpty() && currentIndex < mediaList.size()) {
                playedIndexes.add(currentIndex);
            }
        }
    }

    @Override
    public void onNext() {
        if (playerService != null) {
            // Repeat mode 0 makes both next and previous navigate in shuffle order.
            if (playerPreferences.getRepeatMode() == 0) {
                playerService.navigate(PlayerService.NavigationMode.Shuffle, false);
            } else {
                playerService.navigate(PlayerService.NavigationMode.Next, false);
            }
        }
    }

    @Override
    public void onShowQueue() {
        // Selecting an entry sets the index and item and then calls startPlayback, which reloads
        // unless that identifier is already playing. The dialog is kept in a field so
        // onConfigurationChanged can resize it.
        MediaQueueDialog.MediaQueueBuilder queueBuilder = MediaQueueDialog.MediaQueueBuilder.create(this);
        queueBuilder.setTitle(getString(R.string.heading_media_queue));
        queueBuilder.setSelectedPosition(currentIndex);
        queueBuilder.setTextColor(getResources().getColor(R.color.colorWhite));
        queueBuilder.setTranslucent(true);
        queueBuilder.setCallback(new MediaQueueDialog.MediaQueueCallback() {
            @Override
            public void onItemSelected(int position, MediaItem item) {
                currentIndex = position;
                currentMedia = item;
                startPlayback();
            }

            @Override
            public void onDismiss() {
            }
        });

        dialog = queueBuilder.build();
        dialog.showIfNotShowing();
    }

    /**
     * Repeat modes, as set in onMenuItemClick: 0 shuffle, 1 play single, 2 loop single, 3 play all,
     * 4 loop all. Mode 1 always closes. Mode 3 closes only after the last list item. Other modes
     * keep the screen open.
     */
    @Override
    public void onItemCompleted() {
        switch (playerPreferences.getRepeatMode()) {
            case 1:
                finish();
                break;
            case 3:
                // Example: in a five-item list at index 4, 4 + 1 equals 5, so play-all ends the
                // screen after the last item.
                if (mediaList != null && currentIndex + 1 == mediaList.size()) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onForward() {
        if (playerService != null) {
            // Seeks 10 s ahead, or to the end when less remains. Example: at 50000 of 55000 ms,
            // 60000 is not below 55000, so the player seeks to 55000 and no "+10s" text appears.
            if (playerService.getPosition() + 10000 < playerService.getDuration()) {
                playerControls.showOverlayText("+10s");
                playerService.seek(playerService.getPosition() + 10000);
            } else {
                playerService.seek(playerService.getDuration());
            }
        }
    }

    @Override
    public void onEndTimeClick() {
    }

    @Override
    public void onBackward() {
        if (playerService != null) {
            // Example: at 7000 ms, 7000 - 10000 is not above 0, so the seek goes to 0. A position
            // of exactly 10000 also goes to 0.
            if (playerService.getPosition() - 10000 > 0) {
                playerControls.showOverlayText("-10s");
                playerService.seek(playerService.getPosition() - 10000);
            } else {
                playerService.seek(0);
            }
        }
    }

    @Override
    public void onItemLoaded(int index, MediaItem item) {
        // Service callback after loadItem or navigation. The new index and item replace the old
        // ones, so later menu actions, deletes and completions use them.
        this.currentIndex = index;
        this.currentMedia = item;

        initControls();

        if (this.currentMedia instanceof LocalMedia) {
            showVideoSurface();
        } else {
            showAudioCover();
        }

        Track track = this.currentMedia.getTrack();
        // Saved track settings are restored only when the remember option is on and a track
        // exists, and negative values are treated as unset. Brightness is multiplied by 100 before
        // it is applied, so 0.4 becomes 40, and an unset value gives 50.
        if (appPreferences.isRememberMediaSettings() && track != null) {
            if (track.getVolume() >= 0) {
                VolumeUtils.setVolume(PlayerActivity.this, (int) track.getVolume());
            }
            if (track.getBrightness() >= 0) {
                BrightnessUtils.setBrightness(PlayerActivity.this, track.getBrightness() * 100);
            } else {
                BrightnessUtils.setBrightness(PlayerActivity.this, 50);
            }
        }

        // The resume preference is matched by position in R.array.pref_resume_media: entry 0 seeks
        // silently, entry 2 seeks and shows a prompt, and any other entry starts from the
        // beginning.
        String[] resumeOptions = getResources().getStringArray(R.array.pref_resume_media);
        String resumeMode = appPreferences.getResumeMedia();

        if (resumeMode.equalsIgnoreCase(resumeOptions[0])) {
            new Handler().postDelayed(() -> {
                if (item.getTrack() != null) {
                    int resumePosition = item.getTrack().getPosition();
                    // Resuming happens only if at least 15 s would remain. Example: at a saved
                    // 590000 in a 600000 ms item only 10000 remains, so playback starts from the
                    // beginning.
                    if (item.getDuration() - resumePosition >= 15000L) {
                        if (playerService != null) {
                            playerService.seek(resumePosition);
                        }
                    }
                }
            }, 100L);
        } else if (resumeMode.equalsIgnoreCase(resumeOptions[2])) {
            new Handler().postDelayed(() -> {
                if (item.getTrack() != null) {
                    int resumePosition = item.getTrack().getPosition();
                    if (item.getDuration() - resumePosition >= 15000L) {
                        if (playerService != null) {
                            playerService.seek(resumePosition);
                        }
                        playerControls.showResumePrompt();
                    }
                }
            }, 100L);
        }
    }

    @Override
    public void onSeekTo(int position) {
        if (playerService != null) {
            playerService.seek(position);
        }
    }

    @Override
    public void onPrevious() {
        if (playerService != null) {
            if (playerPreferences.getRepeatMode() == 0) {
                playerService.navigate(PlayerService.NavigationMode.Shuffle, false);
            } else {
                playerService.navigate(PlayerService.NavigationMode.Previous, false);
            }
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onMenuItemClick(int id) {
        // Each repeat entry stores its mode code and refreshes the controls, so the option labels
        // show the new mode.
        switch (id) {
            case R.id.action_shuffle:
                playerPreferences.setRepeatMode(0);
                playerControls.refreshOptions();
                break;
            case R.id.action_play_single:
                playerPreferences.setRepeatMode(1);
                playerControls.refreshOptions();
                break;
            case R.id.action_loop_single:
                playerPreferences.setRepeatMode(2);
                playerControls.refreshOptions();
                break;
            case R.id.action_play_all:
                playerPreferences.setRepeatMode(3);
                playerControls.refreshOptions();
                break;
            case R.id.action_loop_all:
                playerPreferences.setRepeatMode(4);
                playerControls.refreshOptions();
                break;
            case R.id.action_popup_play:
                enterPopupPlay();
                break;
            case R.id.action_details:
                DetailsDialogFragment.DetailsDialogBuilder detailsBuilder = DetailsDialogFragment.DetailsDialogBuilder.create(this);
                detailsBuilder.setTitle(getString(R.string.heading_media_detail));
                detailsBuilder.setTextColor(getResources().getColor(R.color.colorWhite));
                detailsBuilder.setTranslucentBackground(true);
                detailsBuilder.setIconResource(R.drawable.icd_details);
                detailsBuilder.setListener(new DetailsDialogFragment.DetailsDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });

                detailsBuilder.addRow("Name: ", currentMedia.getTitle());
                detailsBuilder.addRow("Path: ", currentMedia.getIdentifier());
                detailsBuilder.addRow("Size: ", currentMedia.getSizeText());
                detailsBuilder.addRow("Duration: ", currentMedia.getDurationText());
                detailsBuilder.addRow("Date Added: ", currentMedia.getDateText());
                detailsBuilder.addRow("Mime: ", currentMedia.getMimeType());
                // The directory row is left empty when the item has no details.
                detailsBuilder.addRow("Directory: ", currentMedia.getDetails() != null ? currentMedia.getDetails().getPath() : null);

                // Type 1 is read as LocalMedia and type 2 as StreamMedia, so these casts depend on
                // those type codes matching the subclasses.
                if (currentMedia.getType() == 1) {
                    detailsBuilder.addRow("Resolution: ", ((LocalMedia) currentMedia).getResolution());
                } else if (currentMedia.getType() == 2) {
                    detailsBuilder.addRow("Artist: ", ((StreamMedia) currentMedia).getArtistName());
                    detailsBuilder.addRow("Album: ", ((StreamMedia) currentMedia).getAlbumName());
                }
                detailsBuilder.show();
                break;
            case R.id.action_background_play:
                // Turning background mode on also closes the screen after 500 ms. Because the mode
                // is on by then, finish leaves playback running. The notification is updated in
                // either direction.
                if (playerPreferences.isBackgroundMode()) {
                    playerPreferences.setBackgroundMode(false);
                } else {
                    playerPreferences.setBackgroundMode(true);
                    new Handler().postDelayed(PlayerActivity.this::finish, 500);
                }
                if (playerService != null) {
                    playerService.updateNotification();
                }
                playerControls.refreshOptions();
                break;
            case R.id.action_share:
                // The path is scanned first to obtain a content URI for it, and the send intent is
                // built in the scan callback using that URI.
                MediaScannerConnection.scanFile(this, new String[]{currentMedia.getIdentifier()}, null,
                        (path, uri) -> {
                            final Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType(currentMedia instanceof LocalMedia ? "video/*" : "audio/*");
                            share.putExtra(Intent.EXTRA_SUBJECT, currentMedia.getTitle());
                            share.putExtra(Intent.EXTRA_TITLE, currentMedia.getTitle());
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivity(Intent.createChooser(share, "Share this video"));
                        });
                break;
            case R.id.action_delete:
                AlertDialogFragment.AlertDialogBuilder builder = AlertDialogFragment.AlertDialogBuilder.create(this);
                builder.setTitle("Delete Media");
                builder.setMessage("Are you sure you want to delete \"" + currentMedia.getTitle() + "\"?");
                builder.setTextColor(getResources().getColor(R.color.colorWhite));
                builder.setTranslucentBackground(true);
                builder.setIconResource(R.drawable.ic_delete);
                builder.setListener(new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onConfirm() {

                        // An item with no path, such as one opened by a bare URI, cannot be
                        // deleted, so the screen simply closes.
                        if (currentMedia.getIdentifier() == null) {
                            finish();
                            return;
                        }

                        MediaStoreHelper mediaHelper = new MediaStoreHelper(PlayerActivity.this);
                        // The file is removed through MediaStoreHelper and its row by path from
                        // MediaDatabase, then playback pauses and the notification is dropped.
                        mediaHelper.deleteMedia(currentMedia.getId(), true);

                        mediaRepository.deleteMediaByPath(currentMedia.getIdentifier());

                        if (playerService != null) {
                            playerService.pause(false);
                            playerService.stopNotification();
                        }

                        if (mediaList != null) {
                            // remove(int) removes by position, so the next item slides into
                            // currentIndex. Example: deleting index 2 of five leaves four items,
                            // and the one formerly at 3 plays from index 2. Deleting the last item
                            // makes the index equal the size, which closes the screen.
                            mediaList.remove(currentIndex);

                            // The single-item modes 1 and 2 have nothing left to play, so they
                            // close. Shuffle navigates, and the other modes play the item that
                            // moved into this index.
                            if (playerPreferences.getRepeatMode() == 1 || playerPreferences.getRepeatMode() == 2) {
                                finish();
                            } else {
                                if (playerService != null && mediaList.size() > 0) {
                                    if (playerPreferences.getRepeatMode() == 0) {
                                        playerService.navigate(PlayerService.NavigationMode.Shuffle, false);
                                    } else {
                                        if (currentIndex < mediaList.size()) {
                                            currentMedia = mediaList.get(currentIndex);
                                            startPlayback();
                                        } else {
                                            finish();
                                        }
                                    }
                                } else {
                                    finish();
                                }
                            }
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    public void onOptionSelected(PlayerControlsView.PlaybackOption option) {
        // Each case updates PlayerSettings and sets the option label that the toast at the end
        // shows.
        switch (option) {
            case BACKGROUND_PLAY:
                if (playerPreferences.isBackgroundMode()) {
                    playerPreferences.setBackgroundMode(false);
                    option.setLabel("Background play disabled");
                } else {
                    playerPreferences.setBackgroundMode(true);
                    option.setLabel("Background play enabled");
                    new Handler().postDelayed(PlayerActivity.this::finish, 500);
                }
                if (playerService != null) {
                    playerService.updateNotification();
                }
                break;
            case REPEAT_MODE:
                int repeatMode = playerPreferences.getRepeatMode();
                // Repeat mode cycles 0 through 4 and back to 0. The label is looked up with the
                // new value.
                if (repeatMode >= 4) {
                    playerPreferences.setRepeatMode(0);
                } else {
                    playerPreferences.setRepeatMode(repeatMode + 1);
                }
                option.setLabel(MoreOptionsAdapter.REPEAT_LABELS[playerPreferences.getRepeatMode()]);
                break;
            case SCREEN_ROTATION:
                int screenOrientation = playerPreferences.getScreenRotation();
                // Rotation cycles 0, 1, 2, 0 and is applied immediately through applyOrientation.
                if (screenOrientation >= 2) {
                    playerPreferences.setScreenRotation(0);
                } else {
                    playerPreferences.setScreenRotation(screenOrientation + 1);
                }
                option.setLabel(MoreOptionsAdapter.ROTATION_LABELS[playerPreferences.getScreenRotation()]);
                applyOrientation();
                break;
            case SCREEN_RESIZE:
                int resizeOption = playerPreferences.getScreenResize();
                // Resize mode cycles 0 through 3. Any pinch zoom is reset to 1.0 before the refit,
                // so the new mode starts from an unscaled view.
                if (resizeOption >= 3) {
                    playerPreferences.setScreenResize(0);
                } else {
                    playerPreferences.setScreenResize(resizeOption + 1);
                }
                option.setLabel(MoreOptionsAdapter.RESIZE_LABELS[playerPreferences.getScreenResize()]);

                playerControls.setScaleFactor(1.0f);
                binding.textureView.setScaleX(1.0f);
                binding.textureView.setScaleY(1.0f);

                if (videoWidth > 0 && videoHeight > 0) {
                    int containerWidth = (int) ScreenUtils.getScreenWidth(this, ScreenUtils.DimensionUnit.PIXEL, false);
                    int containerHeight = (int) ScreenUtils.getScreenHeight(this, ScreenUtils.DimensionUnit.PIXEL, false);
                    binding.textureView.setVideoSize(
                            containerWidth, containerHeight, videoWidth, videoHeight,
                            ResizeableTextureView.ScaleMode.fromCode(playerPreferences.getScreenResize()));
                }
                break;
            case POPUP_PLAY:
                if (currentMedia instanceof LocalMedia) {
                    enterPopupPlay();
                } else {
                    Toast.makeText(this, "Popup Play is only available for Videos", Toast.LENGTH_SHORT).show();
                }
                break;
            case NIGHT_MODE:
                if (playerPreferences.isNightMode()) {
                    playerPreferences.setNightMode(false);
                    option.setLabel("Night mode disabled");
                } else {
                    playerPreferences.setNightMode(true);
                    option.setLabel("Night mode enabled");
                }
                playerControls.updateNightMode();
                break;
            case SLEEP_TIMER:
                // Playback pauses while the dialog is open, and onDismiss resumes it.
                pause(false);

                long sleepTimeStart = playerPreferences.getSleepTimerStart();
                long sleepTimeDuration = playerPreferences.getSleepTimerDuration();
                // Time left on a running timer. Example: start 1000000, duration 600000 and now
                // 1300000 give 300000 ms. A timer that has expired or was never set gives zero or
                // less, and the dialog then shows 0.
                long timeDifference = (sleepTimeStart + sleepTimeDuration) - System.currentTimeMillis();

                SleepTimerDialog.SleepTimerBuilder sleepBuilder = SleepTimerDialog.SleepTimerBuilder.create(this);
                sleepBuilder.setTitle(getString(R.string.heading_sleep_timer));
                sleepBuilder.setMessage(getString(R.string.message_sleep_timer));
                sleepBuilder.setTimerMinutes(timeDifference > 0 ? TimeFormatter.toMinutes(timeDifference) : 0);
                sleepBuilder.setTextColor(getResources().getColor(R.color.colorWhite));
                sleepBuilder.setCancelable(false);
                sleepBuilder.setTranslucent(true);
                sleepBuilder.setIconRes(R.drawable.icd_sleep_timer);
                sleepBuilder.setCallback(new SleepTimerDialog.SleepTimerCallback() {
                    @Override
                    public void onTimerConfirmed(int timer) {
                        // The chosen minutes become milliseconds (15 gives 900000), and the start
                        // is stamped now, so the remaining-time sum above stays correct.
                        playerPreferences.setSleepTimerDuration(timer * 60 * 1000);
                        playerPreferences.setSleepTimerStart(System.currentTimeMillis());
                        playerControls.refreshOptions();
                        if (playerService != null) {
                            playerService.startSleepTimer();
                        }
                    }

                    @Override
                    public void onTimerTurnedOff() {
                        // Both values are cleared to zero, so the remaining-time sum goes negative
                        // and the dialog shows 0 next time.
                        playerPreferences.setSleepTimerDuration(0L);
                        playerPreferences.setSleepTimerStart(0L);
                        if (playerService != null) {
                            playerService.cancelSleepTimer();
                        }
                        playerControls.refreshOptions();
                    }

                    @Override
                    public void onTimerCancelled() {
                    }

                    @Override
                    public void onDismiss() {
                        // Runs on every dismissal, so playback resumes whether the timer was set,
                        // turned off or cancelled.
                        play();
                    }
                });
                sleepBuilder.show();
                break;
            case MUTE_VOLUME:
                if (playerPreferences.isMuteVolume()) {
                    playerPreferences.setMuteVolume(false);
                    if (playerService != null) {
                        playerService.unmute();
                    }
                    option.setLabel("Volume un-muted");
                } else {
                    playerPreferences.setMuteVolume(true);
                    if (playerService != null) {
                        playerService.mute();
                    }
                    option.setLabel("Volume muted");
                }
                break;
        }

        // Options whose label is null or empty produce no toast.
        if (option.getLabel() != null && !option.getLabel().isEmpty()) {
            ToastUtils.showToast(getApplicationContext(), option.getLabel(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onScaleFactorChanged(float factor) {
        // A pinch zoom forces resize mode 0 and refits the layout in that mode once before
        // scaling, so zoom always applies on top of the mode-0 layout.
        if (playerPreferences.getScreenResize() != 0) {
            playerPreferences.setScreenResize(0);
            playerControls.refreshOptions();

            if (videoWidth > 0 && videoHeight > 0) {
                int containerWidth = (int) ScreenUtils.getScreenWidth(this, ScreenUtils.DimensionUnit.PIXEL, false);
                int containerHeight = (int) ScreenUtils.getScreenHeight(this, ScreenUtils.DimensionUnit.PIXEL, false);
                binding.textureView.setVideoSize(
                        containerWidth, containerHeight, videoWidth, videoHeight,
                        ResizeableTextureView.ScaleMode.fromCode(0));
            }
        }

        TextureView view = binding.textureView;
        // The pivot is set to the view's centre, so the zoom grows evenly from the middle rather
        // than from a corner.
        view.setPivotX(view.getMeasuredWidth() / 2f);
        view.setPivotY(view.getMeasuredHeight() / 2f);
        binding.textureView.setScaleX(factor);
        binding.textureView.setScaleY(factor);
    }

    /**
     * Handed to the service in onServiceConnected. It reports this window's brightness and lets
     * the service finish the screen through close.
     */
    public interface BrightnessCallback {
        float getBrightness();

        void close();
    }
}
