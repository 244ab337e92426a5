package equalizer;

import android.media.audiofx.PresetReverb;

/**
 * The reverb presets in list order and their names. A preset's value equals its position, which
 * EqualizerActivity relies on when it saves a value and selects by position.
 */
public final class EffectPresets {

	public static final short[] REVERB_PRESETS = {
			PresetReverb.PRESET_NONE,
			PresetReverb.PRESET_SMALLROOM,
			PresetReverb.PRESET_MEDIUMROOM,
			PresetReverb.PRESET_LARGEROOM,
			PresetReverb.PRESET_MEDIUMHALL,
			PresetReverb.PRESET_LARGEHALL,
			PresetReverb.PRESET_PLATE
	};

	public static final String[] REVERB_PRESET_NAMES = {
			"None", "Small Room", "Medium Room", "Large Room", "Medium Hall", "Large Hall", "Plate"
	};

	private EffectPresets() {
	}
}
