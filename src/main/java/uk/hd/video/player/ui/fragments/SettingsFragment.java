/*
 * Settings screen built from the pref_main preference XML. onCreatePreferences loads the XML,
 * fills list summaries from saved values or defaults, and wires click handlers that open
 * AboutActivity in a given mode or compose a feedback email. While the fragment is registered as a
 * shared-preference listener, onSharedPreferenceChanged refreshes summaries, applies theme and
 * language changes, and asks the host SettingsActivity to reload for two keys.
 * updatePreferenceSummary is the shared path from a stored value to a displayed summary.
 */
package uk.hd.video.player.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Arrays;
import java.util.Locale;

import utils.EmailHelper;
import utils.LocaleHelper;
import utils.LocalizedStrings;

import uk.hd.video.player.R;
import uk.hd.video.player.ui.activities.AboutActivity;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.SettingsActivity;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{


    /**
     * The launch_mode extra carries the enum's getValue() so AboutActivity can pick what to show.
     * Returning true marks the click as handled.
     */
    private boolean openPrivacyPolicy(Preference preference)
    {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        intent.putExtra("launch_mode",AboutActivity.LaunchMode.PrivacyPolicy.getValue());
        startActivity(intent);
        return true;
    }



    /**
     * Same flow as openPrivacyPolicy, with the LegalStatement mode.
     */
    private boolean openLegalStatement(Preference preference)
    {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        intent.putExtra("launch_mode",AboutActivity.LaunchMode.LegalStatement.getValue());
        startActivity(intent);
        return true;
    }


    /**
     * Skipped while getActivity() returns null (fragment detached), yet the click is still
     * reported as handled.
     */
    private boolean requestFeature(Preference preference) {
        FragmentActivity c = getActivity();
        if(c != null) {
            // The last text argument joins the app name with the title fetched by
            // LocalizedStrings.get with "en". Unlike the getString title before it, it does not
            // follow the UI language.
            EmailHelper.send(c,
                    getString(R.string.pref_request_a_feature_title),
                    "feedback@app.example",
                    getString(R.string.app_name) + " - " + LocalizedStrings.get(c, R.string.pref_request_a_feature_title, "en"),
                    null);
        }
        return true;
    }

    /**
     * Same email flow as requestFeature, using the translations title in both places.
     */
    private boolean helpImproveTranslations(Preference preference) {
        FragmentActivity c = getActivity();
        if(c != null) {
            EmailHelper.send(c,
                    getString(R.string.pref_help_improve_translations_title),
                    "feedback@app.example",
                    getString(R.string.app_name) + " - " + LocalizedStrings.get(c, R.string.pref_help_improve_translations_title, "en"),
                    null);
        }
        return true;
    }

    private boolean openAbout(Preference preference)
    {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        intent.putExtra("launch_mode",AboutActivity.LaunchMode.About.getValue());
        startActivity(intent);
        return true;
    }

    /**
     * For list preferences the stored value is mapped to the readable entry at the same index;
     * other preferences show the value itself. Nothing happens while detached.
     */
    private void updatePreferenceSummary(Preference preference, String summary) {
        Context c = getActivity();
        if(c != null) {
            if (preference instanceof ListPreference) {
                int newIndex;
                // Language values are searched in the language_codes array, not the preference's
                // own entry values. That array must therefore be ordered like the entries: a code
                // at position 2 there shows entries[2].
                if(preference.getKey().equals(getString(R.string.pref_language_key)))
                    newIndex = Arrays.asList(c.getResources().getStringArray(R.array.language_codes)).indexOf(summary);
                else
                    newIndex = ((ListPreference) preference).findIndexOfValue(summary);

                // A value that matches nothing gives -1, and the previous summary stays.
                if(newIndex >= 0) // valid value index
                    preference.setSummary(((ListPreference) preference).getEntries()[newIndex]);
            }else preference.setSummary(summary);
        }
    }


    /**
     * Shared preferences behind the preference screen, assigned in onCreatePreferences and used to
     * register and unregister the change listener.
     */
    private SharedPreferences preferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs onCreatePreferences, which already assigns this field, so normally
        // the else branch runs and the listener is registered. If the fetch branch runs instead,
        // no listener is registered.
        if(preferences == null) //fetch the shared preferences if not loaded yet
        {
            preferences =
                    getPreferenceScreen().getSharedPreferences();
        }else
        { //listen for preference changes
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }


    //This method triggers when a preference is modified.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        Preference pref = findPreference(key);

        FragmentActivity c = getActivity();
        // Changes for keys not on this screen, or arriving while detached, are ignored.
        if(c == null || pref == null)
            return;

        if(pref instanceof ListPreference){


            String summary = sharedPreferences.getString(key,"");
            updatePreferenceSummary(pref, summary);

            if(key.equals(getString(R.string.pref_theme_key))){
                // "Light" forces day mode and "Dark" forces night mode. Anything else, including
                // the "System Default" display default, follows the system.
                if(summary.equals("Light"))
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                else if(summary.equals("Dark"))
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                else
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
            else if(key.equals(getString(R.string.pref_language_key)))
            {
                // The "auto" value maps to the device's current default language; any other value
                // is passed on as the language code.
                if(summary.equals("auto")){ //no locale has been set
                    //update to system locale
                    LocaleHelper.setLocale(c, Locale.getDefault().getLanguage());
                }else LocaleHelper.setLocale(c, summary);

                //restart activity
                c.finishAffinity();
                // finishAffinity closes the task's activities. MainActivity and then this screen,
                // relaunched from its own intent, come back with the new locale, and the zero
                // transition hides the switch.
                c.startActivity(new Intent(c, uk.hd.video.player.ui.activities.MainActivity.class));
                Intent intent = c.getIntent();
                c.startActivity(intent);
                c.overridePendingTransition(0, 0);
            }
        }

        // This runs for every preference type. The host is cast to SettingsActivity, so these keys
        // assume the fragment is shown there.
        if(key.equals(c.getString(R.string.pref_audio_player_key))
        || key.equals(c.getString(R.string.pref_show_last_played_status_key)))
        {
            ((SettingsActivity)c).reloadSettings(true);
        }

    }

    //Here preference are registered.
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_main);


        preferences =
                getPreferenceScreen().getSharedPreferences();

        PreferenceGroup prefScreen = getPreferenceScreen();

        // Only preferences one level inside a PreferenceCategory are visited. List preferences
        // placed directly on the screen keep their XML summary.
        for(int j = 0; j<prefScreen.getPreferenceCount(); j++) {
            Preference pc = prefScreen.getPreference(j);
            if(pc instanceof PreferenceCategory) {
                for (int i = 0; i < ((PreferenceCategory) pc).getPreferenceCount(); i++) {
                    Preference p = ((PreferenceCategory) pc).getPreference(i);
                    if (p instanceof ListPreference) {
                        String savedValue = preferences.getString(p.getKey(), null);
                        // When nothing is saved yet, the three known lists get a display default.
                        // Other lists keep null, so no entry index is found and the summary is not
                        // changed.
                        if (savedValue == null) {
                            if (p.getKey().equals(getString(R.string.pref_theme_key))) {
                                savedValue = "System Default"; //default
                            }
                            else if (p.getKey().equals(getString(R.string.pref_language_key))) {
                                savedValue = "Auto"; //default
                            }
                            else if (p.getKey().equals(getString(R.string.pref_resume_media_key))) {
                                savedValue = "Ask on startup"; //default
                            }
                        }

                        updatePreferenceSummary(p, savedValue);

                    }
                }
            }
        }

        Preference pref;
        // Each handler is attached only if its key exists in the XML, so dropping an entry there
        // needs no change here.
        if ((pref = findPreference(getString(R.string.pref_privacy_policy_key))) != null)
            pref.setOnPreferenceClickListener(preference -> openPrivacyPolicy(preference));

        if ((pref = findPreference(getString(R.string.pref_legal_key))) != null)
            pref.setOnPreferenceClickListener(preference -> openLegalStatement(preference));

        if ((pref = findPreference(getString(R.string.pref_request_a_feature_key))) != null)
            pref.setOnPreferenceClickListener(preference -> requestFeature(preference));

        if ((pref = findPreference(getString(R.string.pref_help_improve_translations_key))) != null)
            pref.setOnPreferenceClickListener(preference -> helpImproveTranslations(preference));

        // The version entry shows a fixed string rather than one read at runtime. Clicking it
        // opens the About screen.
        if ((pref = findPreference(getString(R.string.pref_app_version_key))) != null) {
            updatePreferenceSummary(pref, "2.1.44");
            pref.setOnPreferenceClickListener(preference -> openAbout(preference));
        }
    }

}
