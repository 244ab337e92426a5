/*
 * Robolectric tests drive the settings screen the way a user does and check what it shows, stores,
 * starts and returns. Each test stores preferences and fixes the local hour by replacing the
 * default time zone, then builds SettingsActivity. It clicks rows of its preference list, choosing
 * entries in the dialogs they open, and checks summaries, the resolved light or dark theme, result
 * codes and the activities started next. Every helper that acts on the screen reaches the
 * preference through the fragment under the content view, and click and choose idle the main
 * looper so posted work runs before asserts. The default zone is captured per test instance and
 * put back after each test.
 */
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

import androidx.appcompat.app.ActionBar;

import com.google.android.material.navigation.NavigationView;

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
    /**
     * Per the assertions below, entry 0 is always light, entry 1 always dark, and entry 2, shown
     * when nothing is stored, is light at noon and dark at midnight.
     */
    private final String[] themes = app.getResources().getStringArray(R.array.pref_theme_options);
    /**
     * Captured before any test changes it, so restoreZone can hand later tests the real default
     * zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Uses commit so the value is already written when the next activity is built and reads it.
     */
    private void store(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    private void storeTheme(String theme) {
        store(R.string.pref_theme_key, theme);
    }

    /** Sets the local time of day to the given hour, by the time zone. */
    private static void localHour(int hour) {
        // The offset is the wanted hour minus the current UTC hour. For example, at 09:xx UTC,
        // hour 12 gives +3 h and a local 12:xx. At 20:xx UTC, hour 0 gives -20 h and a local
        // 00:xx. Minutes stay those of UTC.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimeZone.setDefault(new SimpleTimeZone((hour - utc.get(Calendar.HOUR_OF_DAY)) * 3600000, "test"));
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        // If the theme lacks the attribute, value.data stays 0 and the activity counts as dark.
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
    }

    private static PreferenceFragment fragment(Activity settings) {
        // The preference fragment is looked up in the platform fragment manager under the
        // activity's content view, not in a support fragment manager.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Preference pref(Activity settings, int key) {
        return fragment(settings).findPreference(settings.getString(key));
    }

    private static String summary(Activity settings, int key) {
        CharSequence summary = pref(settings, key).getSummary();
        // A missing summary stays null, so tests can assert that no summary is set rather than
        // comparing with the text "null".
        return summary == null ? null : summary.toString();
    }

    /** Taps the preference's row in the settings list. */
    private static void click(Activity settings, int key) {
        ListView list = fragment(settings).getView().findViewById(android.R.id.list);
        Preference preference = pref(settings, key);
        // Rows are matched by identity because list positions need not equal the preference's
        // order. If no row holds the preference, nothing is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) list.performItemClick(null, i, list.getItemIdAtPosition(i));
        }
        // Runs what the click posted, such as a dialog showing or the screen restarting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row, then the entry in its choice dialog. */
    private static void choose(Activity settings, int key, int entry) {
        click(settings, key);
        // Takes the most recently shown dialog. The entry index is its list position, the same
        // index used in the options arrays.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the started intent targets the expected class before building it, so a wrong
        // start fails here rather than in a mistyped activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The library opens Settings for a result, as its drawer does. */
    private ActivityController<MainActivity> libraryOpeningSettings() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Goes through the library's own startActivityForResult, so its shadow records the start
        // and the settings result can later be handed back under REQUEST_CODE_SETTINGS.
        main.get().startActivityForResult(new Intent(app, SettingsActivity.class), MainActivity.REQUEST_CODE_SETTINGS);
        return main;
    }

    /** Closes Settings with its up arrow and hands its result to the library. */
    private static void upTo(MainActivity main, Intent request, SettingsActivity settings) {
        // Fails unless Settings shows the up arrow before it is tapped.
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // Robolectric's Back finishes without calling the activity's finish(); a device's Back does.
        settings.finish();
        // Passes the finished Settings' result code and intent to the library, as the platform
        // would on return. The idle then runs anything the library posts in response.
        shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpenInTheStoredThemeWithSummariesFilled() {
        // At noon with no stored theme, the screen is light and the theme summary is entry 2.
        localHour(12);
        SettingsActivity settings = settings();
        assertTrue(isLight(settings));
        assertEquals(themes[2], summary(settings, R.string.pref_theme_key));
        assertEquals(app.getResources().getStringArray(R.array.pref_resume_media)[2], summary(settings, R.string.pref_resume_media_key));
        // The version summary comes from the app itself when no version is stored.
        assertEquals("2.1.16", summary(settings, R.string.pref_app_version_key));
        assertEquals("List and play audio files as well as videos", summary(settings, R.string.pref_audio_player_key));

        localHour(0);
        // The same unstored default turns dark at midnight, while a stored entry 0 stays light at
        // midnight and entry 1 stays dark at noon.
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
        // Entry 1 is chosen from the dialog while entry 0 is stored. The screen finishes itself
        // and the new choice is stored before anything restarts.
        choose(settings, R.string.pref_theme_key, 1);
        assertTrue(settings.isFinishing());
        assertEquals(themes[1], new AppSettings(app).getTheme());
        // The library starts first and Settings on top of it (the last started).
        SettingsActivity reopened = open(SettingsActivity.class, nextStarted(settings));
        // The second pop returns the earlier start, the library, which also opens dark.
        assertFalse(isLight(open(MainActivity.class, nextStarted(settings))));
        assertFalse(isLight(reopened));
        assertEquals(themes[1], summary(reopened, R.string.pref_theme_key));
    }

    @Test
    public void audioModeChangeRestartsTheLibraryInTheNewMode() {
        ActivityController<MainActivity> main = libraryOpeningSettings();
        Intent request = nextStarted(main.get());
        SettingsActivity settings = open(SettingsActivity.class, request);
        // The audio player option is on by default, so this click turns it off.
        click(settings, R.string.pref_audio_player_key);
        assertFalse(new AppSettings(app).isAudioPlayer());
        upTo(main.get(), request, settings);
        // Turning audio off returns refresh_required, and the library finishes and starts again,
        // now without its audios entry.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("refresh_required", false));
        assertTrue(main.get().isFinishing());
        MainActivity library = open(MainActivity.class, nextStarted(main.get()));
        NavigationView nav = library.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_audios).isVisible());
    }

    @Test
    public void playerSettingsAreStoredWithoutARestartAndLastPlayedAsksForOne() {
        ActivityController<MainActivity> main = libraryOpeningSettings();
        Intent request = nextStarted(main.get());
        SettingsActivity settings = open(SettingsActivity.class, request);
        // Both of these player options are stored at once, and the resume summary follows the
        // chosen entry 0.
        click(settings, R.string.pref_remember_media_settings_key);
        choose(settings, R.string.pref_resume_media_key, 0);
        String[] resume = app.getResources().getStringArray(R.array.pref_resume_media);
        assertEquals(resume[0], summary(settings, R.string.pref_resume_media_key));
        AppSettings stored = new AppSettings(app);
        assertFalse(stored.isRememberMediaSettings());
        assertEquals(resume[0], stored.getResumeMedia());
        upTo(main.get(), request, settings);
        // These changes need no refresh, so Settings returns RESULT_CANCELED and the library keeps
        // running.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertFalse(main.get().isFinishing());

        SettingsActivity again = settings();
        // The AppSettings made earlier reports the new value. This change, unlike the ones above,
        // makes a later finish return RESULT_OK with refresh_required.
        click(again, R.string.pref_show_last_played_status_key);
        assertFalse(stored.isShowLastPlayedStatus());
        again.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("refresh_required", false));
    }

    @Test
    public void linksOpenAboutInItsThreeModesThemedAsTheLibrary() {
        storeTheme(themes[1]);
        SettingsActivity settings = settings();
        int[] keys = {R.string.pref_privacy_policy_key, R.string.pref_legal_key, R.string.pref_app_version_key};
        Intent intent = null;
        // The three link rows start AboutActivity with launch_mode 1, 2 and 3 in this key order.
        // Only the last intent is opened.
        for (int i = 0; i < 3; i++) {
            click(settings, keys[i]);
            intent = nextStarted(settings);
            assertEquals(i + 1, intent.getIntExtra("launch_mode", -1));
        }
        AboutActivity about = open(AboutActivity.class, intent);
        // With the dark theme stored, About opens dark, as the library would.
        assertFalse(isLight(about));
        assertTrue((about.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void unknownThemeLeavesAnEmptySummaryAndAStoredVersionWins() {
        // "Purple" matches no entry of the options array, so the theme summary is left null. At
        // midnight the screen resolves dark.
        storeTheme("Purple");
        store(R.string.pref_app_version_key, "3.0");
        localHour(0);
        SettingsActivity settings = settings();
        assertNull(summary(settings, R.string.pref_theme_key));
        assertFalse(isLight(settings));
        // A stored version string is shown in place of the app's own version.
        assertEquals("3.0", summary(settings, R.string.pref_app_version_key));
    }

    @Test
    public void aRecreatedSettingsScreenOnlyBindsItsSummaries() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup();
        // Recreating the screen neither finishes it nor starts another activity, and without a
        // change it returns RESULT_CANCELED.
        settings.recreate();
        assertFalse(settings.get().isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
        settings.get().finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings.get()).getResultCode());
        // A change made before the screen is recreated still asks for a refresh.
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        click(settings.get(), R.string.pref_audio_player_key);
        // The audio change made before recreation still yields RESULT_OK when the recreated screen
        // finishes.
        settings.recreate().get().finish();
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
    }
}

