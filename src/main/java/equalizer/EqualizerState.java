/*
 * Holds one snapshot of the equalizer settings in final fields set once by the constructor, which
 * EqualizerSettings.getEqualizerState fills from preferences; each getter returns its field as
 * given.
 */
package equalizer;

import java.util.List;

/** The saved equalizer settings, as read at one moment. */
public final class EqualizerState {

	private final boolean     enabled;
	/**
	 * Kept as the caller's list, not copied, so later changes to that list show through
	 * getBandLevels.
	 */
	private final List<Short> bandLevels;
	private final int         presetPosition;
	/**
	 * A short because EqualizerSettings casts the saved int down when reading it.
	 */
	private final short       reverbPreset;
	private final short       bassBoostStrength;
	private final short       virtualizerStrength;

	public EqualizerState(final boolean enabled, final List<Short> bandLevels, final int presetPosition,
						  final short reverbPreset, final short bassBoostStrength, final short virtualizerStrength) {
		this.enabled = enabled;
		this.bandLevels = bandLevels;
		this.presetPosition = presetPosition;
		this.reverbPreset = reverbPreset;
		this.bassBoostStrength = bassBoostStrength;
		this.virtualizerStrength = virtualizerStrength;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The band levels in millibels, one per band; null when none were ever saved. */
	public List<Short> getBandLevels() {
		return bandLevels;
	}

	public int getPresetPosition() {
		return presetPosition;
	}

	public short getReverbPreset() {
		return reverbPreset;
	}

	public short getBassBoostStrength() {
		return bassBoostStrength;
	}

	public short getVirtualizerStrength() {
		return virtualizerStrength;
	}
}
