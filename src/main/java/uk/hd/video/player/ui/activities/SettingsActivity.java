package uk.hd.video.player.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.util.TimeFormatter;

/**
 * Responsible for the application settings screen.
 *
 * @see AppCompatPreferenceActivity
 * @see PreferenceFragment
 * @see PreferenceActivity
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Created in onCreate before the theme is chosen, because applyTheme() reads the stored theme
     * from it.
     */
    private AppSettings themePrefs;
    /**
     * Set only for the audio player and last-played-status keys, and only after initial binding;
     * finish() reports it to the caller. A recreated screen takes it from its saved state.
     */
    private boolean refreshRequired = false;
    /**
     * Whether the preference change handlers should react to changes. It stays false while the preferences are
     * first bound, so that binding neither restarts the activity nor requests a refresh.
     */
    private static boolean listenersReady;
    /**
     * It is used to bind relevant summary values to the shared preferences.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = (preference, value) -> {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // A theme change clears the task, starts MainActivity and then reopens this screen on
            // top of it, with no animation, so the new theme applies everywhere.
            if (listenersReady && preference.getKey().equals(getString(R.string.pref_theme_key))) {
                finishAffinity();
                // finish and recreate the main activity:
                startActivity(new Intent(this, MainActivity.class));
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                // The recreated screen's fragment sets the flag back to true once its own binding
                // is done.
                listenersReady = false; // prevent infinite loop.
            }
            ListPreference listPref = (ListPreference) preference;
            int prefIndex = listPref.findIndexOfValue(stringValue);
            // A value that is not among the entries, such as the empty string used for a missing
            // theme, clears the summary.
            preference.setSummary((prefIndex >= 0) ? listPref.getEntries()[prefIndex] : null);
        } else if (preference instanceof SwitchPreference) {
            // Switches keep the summary they already have.
            preference.setSummary(preference.getSummary());
        } else {
            preference.setSummary(stringValue);
        }

        // Remember settings changes:
        if (listenersReady &&
                (preference.getKey().equals(getString(R.string.pref_audio_player_key)) ||
                        preference.getKey().equals(getString(R.string.pref_show_last_played_status_key)))) {
            refreshRequired = true;
        }
        return true;
    };

    // Instance methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so the views built there use it.
        themePrefs = new AppSettings(this);
        applyTheme();
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) refreshRequired = savedInstanceState.getBoolean("refresh_required");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // State loss is tolerated here, so the fragment may not be restored after a saved state.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("refresh_required", refreshRequired);
    }

    @Override
    public void finish() {
        // The flag is static and shared by every instance, so it is cleared whenever this screen
        // closes.
        listenersReady = false;
        if (refreshRequired) {
            Intent resultIntent = new Intent();
            // The result is only set when a change needs a refresh. Otherwise the caller gets the
            // default result.
            resultIntent.putExtra("refresh_required", refreshRequired);
            setResult(RESULT_OK, resultIntent);
        }
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if (id == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary
     * is updated to reflect the value.
     */
    private void bindPreferenceValue(Preference preference, String defaultValue) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        // Trigger the listener immediately with the preference's current value.
        preferenceChangeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).
                getString(preference.getKey(), defaultValue == null ? "" : defaultValue));
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #preferenceChangeListener
     */
    private void bindPreferenceSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        preferenceChangeListener.onPreferenceChange(preference, preference.getSummary());
    }

    /**
     * Responsible for the setup of the preference menu.
     */
    public static class SettingsFragment extends PreferenceFragment {
        /**
         * Holding the activity weakly means the fragment does not keep it alive.
         */
        private WeakReference<SettingsActivity> activityRef;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_main);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // This assumes the fragment is always hosted by SettingsActivity; any other host
            // throws ClassCastException.
            activityRef = new WeakReference<>((SettingsActivity) getActivity());
            SettingsActivity activity = activityRef.get();

            // These calls run while listenersReady is false, so they only fill in summaries. The
            // flag is static: a screen recreated without finish() (e.g. on rotation) left it true.
            listenersReady = false;
            activity.bindPreferenceValue(findPreference(getString(R.string.pref_theme_key)), null);
            activity.bindPreferenceSummary(findPreference(getString(R.string.pref_audio_player_key)));
            activity.bindPreferenceSummary(findPreference(getString(R.string.pref_remember_media_settings_key)));
            activity.bindPreferenceSummary(findPreference(getString(R.string.pref_show_last_played_status_key)));
            activity.bindPreferenceValue(findPreference(getString(R.string.pref_resume_media_key)), null);

            findPreference(getString(R.string.pref_privacy_policy_key)).setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(activity, AboutActivity.class);
                intent.putExtra("launch_mode", AboutActivity.LaunchMode.PrivacyPolicy.getValue());
                startActivity(intent);
                return true;
            });

            findPreference(getString(R.string.pref_legal_key)).setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(activity, AboutActivity.class);
                intent.putExtra("launch_mode", AboutActivity.LaunchMode.LegalStatement.getValue());
                startActivity(intent);
                return true;
            });

            Preference appVersion = findPreference(getString(R.string.pref_app_version_key));
            // The stored value wins. This literal only shows when nothing is stored and matches
            // the splash screen text.
            activity.bindPreferenceValue(appVersion, "2.1.16");
            appVersion.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(activity, AboutActivity.class);
                intent.putExtra("launch_mode", AboutActivity.LaunchMode.About.getValue());
                startActivity(intent);
                return true;
            });

            // This is set only after every preference has been bound, so only later user edits
            // restart the screen or request a refresh.
            listenersReady = true;
        }
    }

    /**
     * The first theme option means light and the second means dark. Any other value follows
     * TimeFormatter.isDaytime(). The options array needs at least two entries.
     */
    private void applyTheme() {
        String[] themeOptions = getResources().getStringArray(R.array.pref_theme_options);
        String theme = themePrefs.getTheme();

        if (theme.equals(themeOptions[0])) setTheme(R.style.AppTheme_Light_ActionBar);
        else if (theme.equals(themeOptions[1])) {
            setTheme(R.style.AppTheme_Dark_ActionBar);
            getListView().setBackgroundColor(getResources().getColor(R.color.colorAppBackground_dr));
        } else if ((TimeFormatter.isDaytime())) setTheme(R.style.AppTheme_Light_ActionBar);
        else {
            setTheme(R.style.AppTheme_Dark_ActionBar);
            getListView().setBackgroundColor(getResources().getColor(R.color.colorAppBackground_dr));
        }
    }
}
