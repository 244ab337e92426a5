/*
 * Robolectric tests of the two settings stores and of the application class the manifest names.
 * AppSettings works on the default shared preferences, and on fresh storage its getters return the
 * defaults held in resource arrays and write them under their keys. PlayerSettings keeps its
 * values in its own private file, "player4k", with array defaults of its own. Both tests that set
 * values check them through a new instance, so values must come back from storage rather than from
 * fields of the setting object.
 */
package uk.hd.video.player.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.hd.video.player.R;
import uk.hd.video.player.applications.PlayerApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void theManifestsApplicationStarts() {
        // The application handed out by Robolectric is the class named in the manifest.
        assertTrue(context instanceof PlayerApplication);
    }

    @Test
    public void appSettingsDefaultsComeFromTheirArraysAndAreStoredOnFirstRead() {
        AppSettings settings = new AppSettings(context);
        // Defaults pick fixed indexes of their arrays. For example, sort by is entry 2 and sort
        // order entry 1.
        assertEquals(res.getIntArray(R.array.pref_media_view)[0], settings.getMediaView());
        assertEquals(res.getIntArray(R.array.pref_sort_by)[2], settings.getSortBy());
        assertEquals(res.getIntArray(R.array.pref_sort_order)[1], settings.getSortOrder());
        assertEquals(res.getStringArray(R.array.pref_theme_options)[2], settings.getTheme());
        assertEquals(res.getStringArray(R.array.pref_resume_media)[2], settings.getResumeMedia());
        assertTrue(settings.isAudioPlayer());
        assertTrue(settings.isRememberMediaSettings());
        assertTrue(settings.isShowLastPlayedStatus());
        // Both rating values start at zero.
        assertEquals(0, settings.getRateUseCounter());
        assertEquals(0, settings.getLastRateUsTime());
        // The default was written under the key, in the default preferences file.
        assertEquals(settings.getSortBy(), PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.pref_sort_by_key), -1));
    }

    @Test
    public void appSettingsKeepStoredValues() {
        AppSettings settings = new AppSettings(context);
        settings.setMediaView(3);
        settings.setSortBy(1);
        settings.setSortOrder(2);
        // A negative counter is accepted and read back unchanged.
        settings.setRateUseCounter(-1);
        settings.setLastRateUsTime(1234L);
        settings.setOverlayAlreadyAsked(true);
        settings.setSettingsAlreadyAsked(true);
        // A second instance reads the same preferences, so these values come from storage and not
        // from the first instance.
        AppSettings reread = new AppSettings(context);
        assertEquals(3, reread.getMediaView());
        assertEquals(1, reread.getSortBy());
        assertEquals(2, reread.getSortOrder());
        assertEquals(-1, reread.getRateUseCounter());
        assertEquals(1234L, reread.getLastRateUsTime());
        assertTrue(reread.isOverlayAlreadyAsked());
        assertTrue(reread.isSettingsAlreadyAsked());
    }

    @Test
    public void playerSettingsUseTheirOwnFileWithArrayDefaults() {
        PlayerSettings settings = new PlayerSettings(context);
        // Repeat mode defaults to entry 1 of its array, while resize and rotation default to entry
        // 0.
        assertEquals(res.getIntArray(R.array.pref_repeat_mode)[1], settings.getRepeatMode());
        assertEquals(res.getIntArray(R.array.pref_screen_resize)[0], settings.getScreenResize());
        assertEquals(res.getIntArray(R.array.pref_screen_rotation)[0], settings.getScreenRotation());
        assertFalse(settings.isBackgroundMode());
        assertFalse(settings.isNightMode());
        assertFalse(settings.isMuteVolume());

        settings.setRepeatMode(4);
        settings.setBackgroundMode(true);
        settings.setSleepTimerDuration(600000L);
        PlayerSettings reread = new PlayerSettings(context);
        assertEquals(4, reread.getRepeatMode());
        assertTrue(reread.isBackgroundMode());
        assertEquals(600000L, reread.getSleepTimerDuration());
        // The value sits under the same key string in the private "player4k" file.
        assertEquals(4, context.getSharedPreferences("player4k", Context.MODE_PRIVATE)
                .getInt(context.getString(R.string.pref_repeat_mode_key), -1));
        // The default preferences file does not hold the player's values.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .contains(context.getString(R.string.pref_repeat_mode_key)));
    }
}
