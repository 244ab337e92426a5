/*
 * Runs the app's main screen: a navigation drawer, one fragment container that switches between a
 * content overview, media lists and info messages, and a now-playing header inside the drawer.
 * onCreate picks a theme from settings, fills the container according to whether the media
 * database has data, and starts the background worker service only once the listed permissions are
 * granted. While resumed, the activity binds to the worker and player services if they are already
 * running; the worker's callback hides the progress bar and refreshes content, and the player's
 * listener callbacks rebuild the header. onPause cancels the header's polling and unbinds both
 * services, and the static activeScreen holds the lifecycle state that back navigation and the
 * worker callback check.
 */
package uk.hd.video.player.ui.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.applications.GlideHelper;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.settings.PlayerSettings;
import uk.hd.video.player.binding.MainDrawerBinding;
import uk.hd.video.player.services.PlayerService;
import uk.hd.video.player.services.WorkerService;
import uk.hd.video.player.util.AdManager;
import uk.hd.video.player.util.NetworkUtils;
import uk.hd.video.player.util.ServiceUtils;
import uk.hd.video.player.util.ThemeUtils;
import uk.hd.video.player.util.TimeFormatter;
import uk.hd.video.player.util.VersionUtils;
import uk.hd.video.player.util.permissions.ExcludedFolders;
import uk.hd.video.player.dialogs.AlertDialogFragment;
import uk.hd.video.player.dialogs.RateUsDialog;
import uk.hd.video.player.media.browser.ContentFragment;
import uk.hd.video.player.media.browser.InfoFragment;
import uk.hd.video.player.media.browser.MediaListFragment;

/**
 * Being the player's PlaybackListener means the service's item-loaded, stopped and completed
 * events all end in a header rebuild; drawer item selection comes in through the navigation
 * listener.
 */
public class MainActivity extends SlideTransitionActivity implements NavigationView.OnNavigationItemSelectedListener, PlayerService.PlaybackListener {
    /**
     * This code serves both the runtime permission request and the app-details settings screen
     * opened from the denial dialog; onActivityResult checks the permissions again on return.
     */
    public static final int REQUEST_CODE_READ_WRITE_PERMISSION = 266;
    /**
     * A successful result under this code is passed on only when the fragment in the container is
     * a MediaListFragment; otherwise it is dropped.
     */
    private static final int REQUEST_CODE_AUDIO_PLAYER = 12142;
    /**
     * Used when SettingsActivity is opened after the drawer closes; a successful result carrying a
     * true "refresh_required" extra relaunches this activity.
     */
    public static final int REQUEST_CODE_SETTINGS = 261;
    /**
     * The header controls send these actions as broadcasts with no component or package set; this
     * class only sends them and handles none of them itself.
     */
    private static final String PLAYBACK_REQUEST = "uk.adevstudio.hd.video.player4k.action_start_player";
    private static final String ACTION_PREVIOUS = "uk.adevstudio.hd.video.player4k.action_previous";
    private static final String ACTION_BACKWARD = "uk.adevstudio.hd.video.player4k.action_backward";
    private static final String ACTION_PLAY = "uk.adevstudio.hd.video.player4k.action_play";
    private static final String ACTION_FORWARD = "uk.adevstudio.hd.video.player4k.action_forward";
    private static final String ACTION_NEXT = "uk.adevstudio.hd.video.player4k.action_next";
    // Lifecycle state: 1 created, 2 resumed, 3 paused, -1 destroyed
    public static int activeScreen = -1;
    /**
     * Assigned in onCreate, and every fragment transaction in the class goes through it, so no
     * navigation method may run before onCreate.
     */
    private FragmentManager fragmentManager;
    private AppSettings prefs;
    private PlayerSettings playbackPrefs;
    private MediaDatabase mediaDatabase;
    /**
     * Holds a drawer choice whose action must wait until the drawer has closed; only nav_settings
     * is ever stored, and every close resets it to -1.
     */
    private int pendingNavItem = -1;
    /**
     * Both colors are read from theme attributes after setTheme, so the dialogs built here match
     * the theme that was chosen.
     */
    private int appBackgroundColor;
    private int themedContentColor;
    /**
     * Each bound flag turns true in its connection's onServiceConnected and false on unbind or
     * disconnect; the service fields keep their last reference after unbinding.
     */
    private WorkerService workerService;
    private PlayerService playerService;
    private boolean workerBound;
    private boolean playerBound;
    private MainDrawerBinding binding;
    /**
     * Set when settings ask for a relaunch, so this old instance's onDestroy, which can run after
     * the new instance has set activeScreen, leaves that static value alone.
     */
    private boolean refreshRequired = false;
    /** Runs the now-playing header's polling loop; a header rebuild or a pause cancels it. */
    private final Handler handler = new Handler();

    /**
     * Empties the back stack, then makes a new ContentFragment its single entry; with one entry,
     * onBackPressed finishes instead of popping. On IllegalStateException the same transaction is
     * built and committed once more, and a second failure propagates.
     */
    private void showContentFragment() {
        clearFragmentBackStack();
        try {
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.addToBackStack("content_fragment");
            fragTransaction.replace(R.id.lyt_fragment, ContentFragment.newInstance(), "content_fragment");
            fragTransaction.commit();
        } catch (IllegalStateException e) {
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.addToBackStack("content_fragment");
            fragTransaction.replace(R.id.lyt_fragment, ContentFragment.newInstance(), "content_fragment");
            fragTransaction.commit();
        }
    }

    /**
     * The toggle ties the toolbar's drawer icon to the drawer state; syncState is needed after
     * registration so the icon matches a drawer that is already open or closed.
     */
    private void setupNavigationDrawer() {
        setSupportActionBar(binding.appBarMain.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, binding.drawerLayout, binding.appBarMain.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
                // Opening settings waits for the drawer to finish closing, which is why
                // onNavigationItemSelected only stores the item and then closes the drawer.
                if(pendingNavItem == R.id.nav_settings) {
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                }
                // Reset after every close so that a later close by swipe or back press does not
                // open settings again.
                pendingNavItem = -1;
            }
        };

        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        binding.navView.setNavigationItemSelectedListener(this);
        // Outside audio-player mode both audio and media sections are hidden, leaving directories
        // and videos as the browsable sections.
        if(!prefs.isAudioPlayer()){
            binding.navView.getMenu().findItem(R.id.nav_audios).setVisible(false);
            binding.navView.getMenu().findItem(R.id.nav_media).setVisible(false);
        }
    }

    /**
     * Loads a banner through a new AdManager only when a network is available; otherwise the ad
     * view is removed from layout with GONE so it takes no space.
     */
    public void updateAdBanner(){
        if(NetworkUtils.isNetworkAvailable(this)){
            binding.appBarMain.contentMain.adView.setVisibility(View.VISIBLE);
            AdManager ad = new AdManager(this);
            ad.loadBannerAd(binding.appBarMain.contentMain.adView);
        }else{
            binding.appBarMain.contentMain.adView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole header from the player service's current state; it is called from
     * onResume, on player connection and from each playback event.
     */
    public void updatePlaybackHeader() {
        // Cancels any polling loop left from an earlier build, so repeated calls never leave two
        // loops updating the same views.
        handler.removeCallbacksAndMessages(null);
        // The drawer's first header view holds both the intro layout and the playback controls;
        // exactly one of the two is made visible.
        final RelativeLayout header = (RelativeLayout) binding.navView.getHeaderView(0);
        final RelativeLayout playbackLayout = header.findViewById(R.id.lyt_playback_controls);
        final RelativeLayout introLayout = header.findViewById(R.id.lyt_intro);
        // The field keeps its reference after unbinding, so this test passes whenever a service
        // object was ever connected and still reports a current item; otherwise the intro is
        // shown.
        if (playerService != null && playerService.getCurrentItem() != null) {
            final MediaItem item = playerService.getCurrentItem();
            introLayout.setVisibility(View.GONE);
            playbackLayout.setVisibility(View.VISIBLE);

            final ImageButton previous = header.findViewById(R.id.ibn_previous);
            final ImageButton backward = header.findViewById(R.id.ibn_backward);
            final ImageButton playPause = header.findViewById(R.id.ibn_play_pause);
            final ImageButton forward = header.findViewById(R.id.ibn_forward);
            final ImageButton next = header.findViewById(R.id.ibn_next);
            final ImageView thumbnail = header.findViewById(R.id.iv_thumbnail);
            final TextView title = header.findViewById(R.id.tv_current_playing);
            final TextView duration = header.findViewById(R.id.tv_duration);
            final ProgressBar progressBar = header.findViewById(R.id.prg_media);

            if (playerService.isPlaying()) {
                playPause.setImageResource(R.drawable.ic_pause);
            } else {
                playPause.setImageResource(R.drawable.ic_play);
            }

            playbackLayout.setOnClickListener(v -> sendBroadcast(new Intent(PLAYBACK_REQUEST)));
            previous.setOnClickListener(v -> sendBroadcast(new Intent(ACTION_PREVIOUS)));
            backward.setOnClickListener(v -> sendBroadcast(new Intent(ACTION_BACKWARD)));
            // The icon is flipped at once from the state at click time, before the broadcast is
            // handled; the polling loop later sets it again from isPlaying.
            playPause.setOnClickListener(v -> {
                if (playerService.isPlaying()) {
                    playPause.setImageResource(R.drawable.ic_play);
                } else {
                    playPause.setImageResource(R.drawable.ic_pause);
                }
                sendBroadcast(new Intent(ACTION_PLAY));
            });
            forward.setOnClickListener(v -> sendBroadcast(new Intent(ACTION_FORWARD)));
            next.setOnClickListener(v -> sendBroadcast(new Intent(ACTION_NEXT)));

            // The thumbnail URI is preferred and the item identifier is the fallback source; the
            // placeholder depends on whether the item is a LocalMedia.
            Object thumbnailSrc = item.getThumbnailUri() != null ? item.getThumbnailUri() : item.getIdentifier();
            GlideHelper.with(getApplicationContext())
                    .load(thumbnailSrc)
                    .centerCrop()
                    .placeholder((item instanceof LocalMedia) ?
                            R.drawable.ic_default_media : R.drawable.ic_default_audio)
                    .into(thumbnail);

            title.setText(item.getTitle());
            // Polls the service about every 100 ms while playing. Progress is position in
            // thousandths of total: position 45 of total 180 gives 45 × 1000 / 180 = 250, so the
            // bar receives values from 0 to 1000.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerService.isPlaying()) {
                        playPause.setImageResource(R.drawable.ic_pause);
                    } else {
                        playPause.setImageResource(R.drawable.ic_play);
                    }
                    long position = playerService.getPosition();
                    long total = playerService.getDuration();
                    // With a total of zero or less nothing is updated and no repost happens, so
                    // polling stops until the next header rebuild.
                    if (total > 0) {
                        long progress = ((position * 1000) / total);
                        progressBar.setProgress((int) progress);
                        // A completed item shows zero against the total and also does not repost,
                        // which ends the loop.
                        if (playerService.isCompleted())
                            duration.setText(TimeFormatter.formatDuration(0).concat(" / ")
                                    .concat(TimeFormatter.formatDuration(total)));
                        else {
                            duration.setText(TimeFormatter.formatDuration(position).concat(" / ")
                                    .concat(TimeFormatter.formatDuration(total)));
                            handler.postDelayed(this, 100);
                        }
                    }
                }
            });
        } else {
            introLayout.setVisibility(View.VISIBLE);
            playbackLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // A counter of -1 turns the prompt off for good. Once 43,200,000 ms (12 × 60 × 60 × 1000)
        // have passed since the last prompt, counters 0 and 1 are only incremented, so the dialog
        // comes on the third such finish, for example counter 2 after the increments 0→1 and 1→2.
        if (prefs.getRateUseCounter() != -1) { // rating prompt at most once every 12 hrs
            if (System.currentTimeMillis() >= (prefs.getLastRateUsTime() + 43200000L)) {
                if (prefs.getRateUseCounter() < 2) {
                    prefs.setRateUseCounter(prefs.getRateUseCounter() + 1);
                    super.finish();
                } else {
                    // The prompt time is stored before the dialog shows, so the 12-hour wait
                    // starts from this prompt whatever button is pressed.
                    prefs.setLastRateUsTime(System.currentTimeMillis());
                    RateUsDialog.RateUsBuilder ratingBuilder = RateUsDialog.RateUsBuilder.create(this);
                    ratingBuilder.setTitle(getString(R.string.heading_rate_us));
                    ratingBuilder.setMessage(getString(R.string.message_rate_us));
                    ratingBuilder.setTextColor(themedContentColor);
                    // While this dialog is up, the activity is not finished; finishing is left to
                    // the dialog's onDismiss.
                    ratingBuilder.setCancelable(false);
                    ratingBuilder.setBackgroundColor(appBackgroundColor);
                    ratingBuilder.setCallback(new RateUsDialog.RateUsCallback() {
                        @Override
                        public void onPrimaryClick() {

                        }

                        @Override
                        public void onTertiaryClick() {
                            // Sets the counter to -1, so later finishes skip the prompt entirely.
                            prefs.setRateUseCounter(-1);
                        }

                        @Override
                        public void onSecondaryClick() {
                            // Opens the app's store listing through the market scheme and falls
                            // back to the web listing when no activity handles that scheme; the
                            // prompt is then switched off.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            prefs.setRateUseCounter(-1);
                        }

                        @Override
                        public void onDismiss() {
                            // Calls the superclass finish directly so this override's prompt logic
                            // does not run a second time.
                            MainActivity.super.finish();
                        }
                    });

                    ratingBuilder.show();
                    // Resetting the counter to 0 means that, if the prompt stays enabled, it needs
                    // another three qualifying finishes after the next 12-hour gap.
                    prefs.setRateUseCounter(0);
                }
            } else {
                super.finish();
            }
        } else super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_AUDIO_PLAYER) {
                // Only the fragment currently in the container is checked; the result is passed on
                // if it is a MediaListFragment.
                Fragment f = fragmentManager.findFragmentById(R.id.lyt_fragment);
                if (f instanceof MediaListFragment) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }else if(requestCode==REQUEST_CODE_SETTINGS) {
                if(data.getBooleanExtra("refresh_required", false)){
                    // The relaunch goes through the overridden finish above, rating checks
                    // included, and then starts this activity again with the same intent.
                    this.finish();
                    startActivity(getIntent());
                    refreshRequired = true;
                }
            }
        }
        // Back from the app's settings screen, which gives no result: the worker starts if the
        // permissions are now granted, and otherwise they are asked for again.
        if (requestCode == REQUEST_CODE_READ_WRITE_PERMISSION && requestMissingPermissions()) {
            startWorkerService();
        }
    }

    /**
     * Order matters: an open drawer is closed first, then each media-list fragment decides whether
     * back is spent on collapsing its search, and only then is the back stack used.
     */
    @Override
    public void onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Fragment directoryFragment = fragmentManager.findFragmentByTag("directory_content_fragment");
            Fragment mediaItemsFragment = fragmentManager.findFragmentByTag("media_items_fragment");

            if (directoryFragment != null && directoryFragment.isVisible()) {
                // Pops only when collapseSearchIfOpen returns true and the activity is resumed
                // (activeScreen 2); otherwise the press changes nothing else.
                if (((MediaListFragment) directoryFragment).collapseSearchIfOpen()) {
                    if (activeScreen == 2) {
                        fragmentManager.popBackStack();
                    }
                }
            } else if (mediaItemsFragment != null && mediaItemsFragment.isVisible()) {
                // Back from a section list rebuilds a single-entry stack holding the content
                // overview, rather than popping to whatever lay below.
                if (((MediaListFragment) mediaItemsFragment).collapseSearchIfOpen()) {
                    clearFragmentBackStack();
                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                    fragTransaction.addToBackStack("content_fragment");
                    fragTransaction.replace(R.id.lyt_fragment, ContentFragment.newInstance(), "content_fragment");
                    fragTransaction.commit();
                }
            } else {
                // With one entry, the content overview at the bottom, back leaves through the
                // overridden finish, which may show the rating dialog first.
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The theme must be set before setContentView inflates the layout, and the two colors are read
     * only after that, so these steps keep their order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeScreen = 1;
        prefs = new AppSettings(this);
        playbackPrefs = new PlayerSettings(this);
        String[] themes = getResources().getStringArray(R.array.pref_theme_options);
        String currentTheme = prefs.getTheme();
        // The first two theme options select light and dark; any other stored value picks a theme
        // by time of day when the activity is created.
        if (currentTheme.equals(themes[0]))
            setTheme(R.style.AppTheme_Light);
        else if (currentTheme.equals(themes[1]))
            setTheme(R.style.AppTheme_Dark);
        else {
            if (TimeFormatter.isDaytime())
                setTheme(R.style.AppTheme_Light);
            else
                setTheme(R.style.AppTheme_Dark);
        }

        setTransitionDisabled(true);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        mediaDatabase = new MediaDatabase(getApplicationContext());
        themedContentColor = ThemeUtils.getThemeAttribute(this, R.attr.colorThemedContent);
        appBackgroundColor = ThemeUtils.getThemeAttribute(this, R.attr.colorAppBackground);
        setupNavigationDrawer();
        // With an empty database a loading message is shown without a back-stack entry and the
        // progress bar stays visible until the worker callback hides it and reloads content.
        if (!mediaDatabase.hasMedia()) {
            binding.appBarMain.contentMain.progressBar.setVisibility(View.VISIBLE);
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.replace(R.id.lyt_fragment,
                    InfoFragment.newInstance(3,
                            getString(R.string.heading_please_wait),
                            getString(R.string.message_data_loading)),
                    "info_fragment");
            fragTransaction.commit();
        } else {
            // A "reference_id" extra opens one directory list above the overview; both
            // transactions are on the back stack, so back returns to the overview.
            int referenceId = getIntent().getIntExtra("reference_id", -1);
            FragmentTransaction contentTransaction = fragmentManager.beginTransaction();
            contentTransaction.addToBackStack("content_fragment");
            contentTransaction.replace(R.id.lyt_fragment, ContentFragment.newInstance(), "content_fragment");
            contentTransaction.commit();
            if (referenceId != -1) {
                // The list type is 1, or 3 in audio-player mode.
                int type = 1;
                if (prefs.isAudioPlayer()) {
                    type = 3;
                }
                FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                fragTransaction.addToBackStack("directory_content_fragment");
                fragTransaction.replace(R.id.lyt_fragment,
                        MediaListFragment.newInstance(type, referenceId, false),
                        "directory_content_fragment");
                fragTransaction.commit();
            }
        }
        // The worker starts here only if nothing is missing; otherwise it starts later from the
        // permission result or from the return from settings.
        if (requestMissingPermissions()) {
            startWorkerService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when a relaunch is pending, since the new instance has already recorded its own
        // state in the shared static field.
        if(!refreshRequired) {
            activeScreen = -1;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        // Section ids pass straight on as list types: -1 shows the content overview, and 1, 2 and
        // 3 open a MediaListFragment of that type.
        switch (item.getItemId()) {
            case R.id.nav_directories:
                navigateToSection(-1);
                break;
            case R.id.nav_videos:
                navigateToSection(1);
                break;
            case R.id.nav_audios:
                navigateToSection(2);
                break;
            case R.id.nav_media:
                navigateToSection(3);
                break;
            case R.id.nav_settings:
                pendingNavItem = item.getItemId();
                break;
            case R.id.nav_share:
                // Shares the app's store link as plain text with the app name as subject, through
                // a chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String sub = this.getResources().getString(R.string.app_name);
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);
                startActivity(Intent.createChooser(intent, "Share Via"));
                break;
            case R.id.nav_rate:
                // Same store link with web fallback as the rating dialog, but the rating counter
                // is not touched.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
        }
        // Closing the drawer here is what triggers onDrawerClosed, where a stored settings choice
        // is acted on.
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The service references are cleared before unbinding so neither service keeps callbacks
        // that point into a paused activity.
        activeScreen = 3;
        // The header's polling loop stops here; onResume rebuilds the header and starts it again.
        handler.removeCallbacksAndMessages(null);
        if(workerBound) {
            workerService.setCallback(null);
            unbindService(workerConnection);
            workerBound = false;
        }

        if(playerBound){
            playerService.setListener(null);
            playerService.setMainCallback(null);
            unbindService(playerConnection);
            playerBound = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] results) {
        if (reqCode == REQUEST_CODE_READ_WRITE_PERMISSION) {
            // An empty results array, as when the request is interrupted, counts zero denials and
            // so starts the worker.
            int permissionsDenied = 0;
            for (int result : results) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    permissionsDenied++;
                }
            }

            if (permissionsDenied == 0) {
                startWorkerService();
            } else {
                // The first denied permission in result order decides which of the two dialogs
                // appears; later denials are skipped once one has been shown.
                boolean informed = false;
                for (int i = 0; i < results.length; i++) {
                    // Only a denied permission is explained, and only one dialog is shown however
                    // many were denied. When a rationale is due, confirming requests them again.
                    // When no rationale is due, the dialog points to the app's system settings,
                    // and closing it any other way finishes the activity.
                    if (results[i] != PackageManager.PERMISSION_DENIED) continue;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        if (!informed) {
                            // This dialog cannot be cancelled by tapping outside it; its cancel
                            // button replaces all content with a permission-error message and
                            // hides the progress bar.
                            AlertDialogFragment.AlertDialogBuilder builder = AlertDialogFragment.AlertDialogBuilder.create(this);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.heading_permission_allow));
                            builder.setMessage(getString(R.string.message_read_write_permission));
                            builder.setTextColor(themedContentColor);
                            builder.setBackgroundColor(appBackgroundColor);
                            builder.setIconResource(R.drawable.icd_warning);
                            builder.setListener(new AlertDialogFragment.AlertDialogListener() {
                                @Override
                                public void onConfirm() {
                                    // Asks again only for the permissions that are still missing.
                                    requestMissingPermissions();
                                }

                                @Override
                                public void onDismiss() {

                                }

                                @Override
                                public void onCancel() {
                                    binding.appBarMain.contentMain.progressBar.setVisibility(View.GONE);
                                    clearFragmentBackStack();
                                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                    fragTransaction.addToBackStack("info_fragment");
                                    fragTransaction.replace(R.id.lyt_fragment, InfoFragment.newInstance(4,
                                            getString(R.string.heading_permission_error),
                                            getString(R.string.message_permission_error)),
                                            "info_fragment");
                                    fragTransaction.commit();
                                }
                            });
                            builder.show();
                            informed = true;
                        }
                    } else if (!informed) {
                        AlertDialogFragment.AlertDialogBuilder builder = AlertDialogFragment.AlertDialogBuilder.create(this);
                        builder.setTitle(getString(R.string.heading_permission_allow));
                        builder.setMessage(getString(R.string.message_read_write_permission));
                        builder.setTextColor(themedContentColor);
                        builder.setBackgroundColor(appBackgroundColor);
                        builder.setIconResource(R.drawable.icd_warning);
                        builder.setListener(new AlertDialogFragment.AlertDialogListener() {
                            // The dismissal that follows a confirm keeps the activity, so the
                            // settings screen returns to it.
                            private boolean settingsOpened = false;

                            @Override
                            public void onConfirm() {
                                // Opens this app's details page in system settings; the return
                                // arrives in onActivityResult under the same request code, where
                                // permissions are checked again.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                settingsOpened = true;
                                startActivityForResult(intent, REQUEST_CODE_READ_WRITE_PERMISSION);
                            }

                            @Override
                            public void onDismiss() {
                                if (!settingsOpened) MainActivity.this.finish();
                            }

                            @Override
                            public void onCancel() {
                                MainActivity.this.finish();
                            }
                        });
                        builder.show();
                        informed = true;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Binding is tried only when both storage permissions are granted and a service is already
        // running; BIND_AUTO_CREATE still keeps a bound service alive until it is unbound.
        super.onResume();
        activeScreen = 2;
        if (hasStoragePermissions()) {
            // Bind to services that are already running and not bound yet :
            if(!workerBound && ServiceUtils.isServiceRunning(this, WorkerService.class)){
                Intent intent = new Intent(this, WorkerService.class);
                bindService(intent, workerConnection, Context.BIND_AUTO_CREATE);
            }

            // The else branch belongs to the player test alone: when no player bind is started,
            // the header is rebuilt at once; otherwise onServiceConnected rebuilds it.
            if(!playerBound && ServiceUtils.isServiceRunning(this, PlayerService.class)){
                Intent intent = new Intent(this, PlayerService.class);
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }else{
                updatePlaybackHeader();
            }
        }
    }

    /* Check that both storage permissions are granted */
    private boolean hasStoragePermissions() {
        // Checks exactly the two storage permissions, separately from the list that
        // requestMissingPermissions works from.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests only the entries of ExcludedFolders.permissions that are not yet granted. Returns true
     * only when nothing is missing, meaning no request was made.
     */
    public boolean requestMissingPermissions() {
        // For example, if two permissions are listed and one is granted, only the other is
        // requested and false is returned; the answer arrives in onRequestPermissionsResult.
        List<String> requestPermissionList = new ArrayList<>();

        for (String permission : ExcludedFolders.permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionList.add(permission);
            }
        }

        if (!requestPermissionList.isEmpty()) {
            String[] requestPermissionArray = requestPermissionList.toArray(new String[0]);
            ActivityCompat.requestPermissions(this, requestPermissionArray, REQUEST_CODE_READ_WRITE_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Pops back to and including the first entry, which empties the stack; the pop is queued, so
     * transactions committed right after it run after it.
     */
    public void clearFragmentBackStack() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Has an effect only when a MediaListFragment is showing: it goes back through onBackPressed
     * and then restarts the worker without showing the progress bar.
     */
    public void leaveMediaFragment() {
        Fragment f = fragmentManager.findFragmentById(R.id.lyt_fragment);
        if (f instanceof MediaListFragment) {
            onBackPressed();

            // Restart the background worker service
            restartWorkerService(false);
        }
    }

    public int getAppBackgroundColor() {
        return appBackgroundColor;
    }

    public int getThemedContentColor() {
        return themedContentColor;
    }

    /**
     * With an empty database every section shows a no-data message on a cleared stack instead of a
     * list.
     */
    private void navigateToSection(int id) {
        if (mediaDatabase.hasMedia()) {
            clearFragmentBackStack();
            if (id == -1) showContentFragment();
            else showMediaItems(id);
        } else {
            clearFragmentBackStack();
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.addToBackStack("info_fragment");
            fragTransaction.replace(R.id.lyt_fragment, InfoFragment.newInstance(2,
                    getString(R.string.heading_data_not_found), getString(R.string.message_no_data_found)),
                    "info_fragment");
            fragTransaction.commit();
        }
    }

    /**
     * Pushes a section list on top of whatever stack exists, so callers clear the stack first. On
     * IllegalStateException the transaction is built and committed once more.
     */
    private void showMediaItems(int id) {
        try {
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.addToBackStack("media_items_fragment");
            fragTransaction.replace(R.id.lyt_fragment, MediaListFragment.newInstance(id, -1, false),
                    "media_items_fragment");
            fragTransaction.commit();
        } catch (IllegalStateException e) {
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.addToBackStack("media_items_fragment");
            fragTransaction.replace(R.id.lyt_fragment, MediaListFragment.newInstance(id, -1, false),
                    "media_items_fragment");
            fragTransaction.commit();
        }
    }

    public void setDrawerLockMode(int mode) {
        binding.drawerLayout.setDrawerLockMode(mode);
    }

    public void setToolbarTitle(String title) {
        binding.appBarMain.toolbar.setTitle(title);
    }

    // Fresh main content data is loading after this call :
    public void restartWorkerService(boolean showProgress) {
        // The extra "reset_time_flag" is the only difference from startWorkerService; on Oreo and
        // later the service is also bound so its callback can hide the progress bar and refresh
        // content.
        if(showProgress) binding.appBarMain.contentMain.progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, WorkerService.class);
        intent.putExtra("reset_time_flag", true);
        if (VersionUtils.isOreoOrLater()) {
            startForegroundService(intent);
            // Completion is handled in the worker service callback.
            if(!workerBound){
                Intent workerIntent = new Intent(this, WorkerService.class);
                bindService(workerIntent, workerConnection, Context.BIND_AUTO_CREATE);
            }
        } else startService(intent);
    }

    public void setLoadingVisibility(int visibility) {
        binding.appBarMain.contentMain.progressBar.setVisibility(visibility);
    }

    /**
     * Starts the worker with no extras and without binding; on Oreo and later the foreground
     * variant is used, as the platform needs for starting a service in the background.
     */
    private void startWorkerService() {
        Intent intent = new Intent(this, WorkerService.class);
        if (VersionUtils.isOreoOrLater()) startForegroundService(intent);
        else startService(intent);
    }

    @Override
    public void onItemCompleted() {
        // Stops when repeat mode is 1, or when it is 3 and the finished item was the last in the
        // playlist: index 4 of 5 items gives 4 + 1 = 5 = size. Playback is stopped through the
        // cached service reference even when the activity is no longer bound.
        if(playbackPrefs.getRepeatMode() == 1 ||
        (playbackPrefs.getRepeatMode() == 3 && playerService.getPlaylist()!=null &&
            (playerService.getPlaylistIndex()+1) == playerService.getPlaylist().size())){
            // Unbind from the player service and stop playback.
            if (playerBound){
                playerService.setListener(null);
                unbindService(playerConnection);
                playerBound = false;
            }
            playerService.stopPlayback();

            // and update playback header
            updatePlaybackHeader();
        }
    }

    @Override
    public void onItemLoaded(int index, MediaItem item) {
        // Each newly loaded item gets a fresh header, title and thumbnail included.
        updatePlaybackHeader();
    }

    @Override
    public void onPlaybackStopped() {
        updatePlaybackHeader();
    }

    /**
     * The worker reports once per run with a success flag. On Oreo and later the activity unbinds
     * as soon as that report arrives; otherwise it stays bound until onPause.
     */
    private ServiceConnection workerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            workerBound = true;
            WorkerService.LocalBinder binder = (WorkerService.LocalBinder) service;
            workerService = binder.getService();
            workerService.setCallback(isSuccess -> {
                // On Oreo+ unbind from the worker service once it reports back.
                if(VersionUtils.isOreoOrLater() && workerBound) {
                    workerService.setCallback(null);
                    unbindService(workerConnection);
                    workerBound = false;
                }

                // Update the UI
                binding.appBarMain.contentMain.progressBar.setVisibility(View.GONE);
                // The overview is refreshed only if it is the visible fragment; a full rebuild of
                // the overview follows only on success while resumed.
                Fragment contentFragment = fragmentManager.findFragmentByTag("content_fragment");
                if(contentFragment!=null && contentFragment.isVisible())
                    ((ContentFragment) contentFragment).refresh();
                if(isSuccess && activeScreen == 2) {
                    // just refresh fragment to load new data :
                    navigateToSection(-1);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            workerBound = false;
        }
    };

    /**
     * Connecting makes this activity the player's listener and builds the header right away, since
     * no playback event may come until the next item change.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerBound = true;
            PlayerService.ServiceBinder binder = (PlayerService.ServiceBinder)service;
            playerService = binder.getService();
            playerService.setListener(MainActivity.this);

            // Unbind once the service invokes this callback
            playerService.setMainCallback(() -> {
                if(playerBound){
                    playerService.setListener(null);
                    unbindService(playerConnection);
                    playerBound = false;
                }
            });

            updatePlaybackHeader();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerBound = false;
        }
    };

    /* Callback registered with the player service */
    public interface ServiceCallback {
        void onServiceEvent();
    }
}
