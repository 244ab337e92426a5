package uk.hd.video.player.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.ui.activities.AboutActivity;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final String[] themes = app.getResources().getStringArray(R.array.pref_theme_options);
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private String key(int id) {
        return app.getString(id);
    }

    private void storeTheme(String theme) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key(R.string.pref_theme_key), theme).commit();
    }

    /** Sets the local time of day to the given hour, by the time zone. */
    private static void localHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimeZone.setDefault(new SimpleTimeZone((hour - utc.get(Calendar.HOUR_OF_DAY)) * 3600000, "test"));
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
    }

    private static PreferenceFragment fragment(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Preference pref(Activity settings, int key) {
        return fragment(settings).findPreference(settings.getString(key));
    }

    private static String summary(Activity settings, int key) {
        CharSequence summary = pref(settings, key).getSummary();
        return summary == null ? null : summary.toString();
    }

    /** Taps the preference's row in the settings list. */
    private static void click(Activity settings, int key) {
        ListView list = fragment(settings).getView().findViewById(android.R.id.list);
        Preference preference = pref(settings, key);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) list.performItemClick(null, i, list.getItemIdAtPosition(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row, then the entry in its choice dialog. */
    private static void choose(Activity settings, int key, int entry) {
        click(settings, key);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsOpenInTheStoredThemeWithSummariesFilled() {
        localHour(12);
        SettingsActivity settings = settings();
        assertTrue(isLight(settings));
        assertEquals(themes[2], summary(settings, R.string.pref_theme_key));
        assertEquals(app.getResources().getStringArray(R.array.pref_resume_media)[2], summary(settings, R.string.pref_resume_media_key));
        assertEquals("2.1.16", summary(settings, R.string.pref_app_version_key));
        assertEquals("List and play audio files as well as videos", summary(settings, R.string.pref_audio_player_key));

        localHour(0);
        assertFalse(isLight(settings()));
        storeTheme(themes[0]);
        SettingsActivity light = settings();
        assertTrue(isLight(light));
        assertEquals(themes[0], summary(light, R.string.pref_theme_key));
        storeTheme(themes[1]);
        localHour(12);
        assertFalse(isLight(settings()));
    }

    @Test
    public void changingTheThemeRestartsTheLibraryWithSettingsOnTopInTheNewTheme() {
        storeTheme(themes[0]);
        SettingsActivity settings = settings();
        choose(settings, R.string.pref_theme_key, 1);
        assertTrue(settings.isFinishing());
        assertEquals(themes[1], new AppSettings(app).getTheme());
        // The library starts first and Settings on top of it (the last started).
        Intent again = nextStarted(settings);
        assertEquals(SettingsActivity.class.getName(), again.getComponent().getClassName());
        Intent main = nextStarted(settings);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(isLight(Robolectric.buildActivity(MainActivity.class, main).setup().get()));
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
        assertFalse(isLight(reopened));
        assertEquals(themes[1], summary(reopened, R.string.pref_theme_key));
    }

    @Test
    public void audioModeChangeAsksTheLibraryToRestartInTheNewMode() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main.get().startActivityForResult(new Intent(app, SettingsActivity.class), MainActivity.REQUEST_CODE_SETTINGS);
        Intent request = nextStarted(main.get());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        click(settings, R.string.pref_audio_player_key);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // Robolectric's Back finishes without calling the activity's finish(); a device's Back does.
        settings.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("refresh_required", false));
        assertFalse(new AppSettings(app).isAudioPlayer());

        shadowOf(main.get()).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());
        Intent restarted = nextStarted(main.get());
        assertEquals(MainActivity.class.getName(), restarted.getComponent().getClassName());
        MainActivity library = Robolectric.buildActivity(MainActivity.class, restarted).setup().get();
        com.google.android.material.navigation.NavigationView nav = library.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_audios).isVisible());
    }

    @Test
    public void playerSettingsAreStoredWithoutARestart() {
        SettingsActivity settings = settings();
        click(settings, R.string.pref_remember_media_settings_key);
        choose(settings, R.string.pref_resume_media_key, 0);
        String[] resume = app.getResources().getStringArray(R.array.pref_resume_media);
        assertEquals(resume[0], summary(settings, R.string.pref_resume_media_key));
        AppSettings stored = new AppSettings(app);
        assertFalse(stored.isRememberMediaSettings());
        assertEquals(resume[0], stored.getResumeMedia());
        settings.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void linksOpenAboutInItsThreeModes() {
        storeTheme(themes[1]);
        SettingsActivity settings = settings();
        int[] keys = {R.string.pref_privacy_policy_key, R.string.pref_legal_key, R.string.pref_app_version_key};
        String[] urls = {"https://privacy.example/player.html", "file:///android_asset/legal.html", "file:///android_asset/about.html"};
        int[] titles = {R.string.action_privacy_policy, R.string.action_legal, R.string.action_about};
        for (int i = 0; i < 3; i++) {
            click(settings, keys[i]);
            Intent intent = nextStarted(settings);
            assertEquals(i + 1, intent.getIntExtra("launch_mode", -1));
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
            assertEquals(app.getString(titles[i]), about.getSupportActionBar().getTitle().toString());
            assertEquals(urls[i], shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
            assertFalse(isLight(about));
            shadowOf(about).clickMenuItem(android.R.id.home);
            assertTrue(about.isFinishing());
        }
    }

    @Test
    public void unknownThemeValueLeavesAnEmptySummaryAndFollowsTheTimeOfDay() {
        storeTheme("Purple");
        localHour(0);
        SettingsActivity settings = settings();
        assertNull(summary(settings, R.string.pref_theme_key));
        assertFalse(isLight(settings));
    }
}

