package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import equalizer.EqualizerState;

/**
 * The equalizer screen's saved state, in its own preferences file: on/off, band levels, preset
 * position, reverb preset, bass boost and virtualizer strengths, and the screen's language.
 */
public class EqualizerSettings {

	private static final String FILE_NAME            = "equalizer";
	private static final String KEY_ENABLED          = "equalizer_enabled";
	private static final String KEY_BAND_LEVELS      = "band_levels";
	private static final String KEY_PRESET_POSITION  = "preset_position";
	private static final String KEY_REVERB_PRESET    = "reverb_preset";
	private static final String KEY_BASS_BOOST       = "bass_boost_strength";
	private static final String KEY_VIRTUALIZER      = "virtualizer_strength";
	private static final String KEY_LANGUAGE         = "language";

	private final SharedPreferences preferences;

	public EqualizerSettings(final Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public EqualizerState getEqualizerState() {
		return new EqualizerState(
				preferences.getBoolean(KEY_ENABLED, false),
				readBandLevels(),
				preferences.getInt(KEY_PRESET_POSITION, 0),
				(short) preferences.getInt(KEY_REVERB_PRESET, 0),
				(short) preferences.getInt(KEY_BASS_BOOST, 0),
				(short) preferences.getInt(KEY_VIRTUALIZER, 0));
	}

	/** The language code the screen is shown in; empty for the device's language. */
	public String getLanguage() {
		return preferences.getString(KEY_LANGUAGE, "");
	}

	public void setEqualizerEnabled(final boolean enabled) {
		preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
	}

	/** Saves the levels (Short values in millibels, one per band) as a comma-separated list. */
	public void setBandLevels(final ArrayList levels) {
		preferences.edit().putString(KEY_BAND_LEVELS, TextUtils.join(",", levels)).apply();
	}

	public void setPresetPosition(final short position) {
		preferences.edit().putInt(KEY_PRESET_POSITION, position).apply();
	}

	public void setReverbPreset(final short preset) {
		preferences.edit().putInt(KEY_REVERB_PRESET, preset).apply();
	}

	public void setBassBoostStrength(final short strength) {
		preferences.edit().putInt(KEY_BASS_BOOST, strength).apply();
	}

	public void setVirtualizerStrength(final short strength) {
		preferences.edit().putInt(KEY_VIRTUALIZER, strength).apply();
	}

	private List<Short> readBandLevels() {
		final String saved = preferences.getString(KEY_BAND_LEVELS, null);
		if (TextUtils.isEmpty(saved)) {
			return null;
		}
		final List<Short> levels = new ArrayList<>();
		for (final String level : saved.split(",")) {
			levels.add(Short.parseShort(level));
		}
		return levels;
	}
}
