package equalizer;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

/**
 * The Equalizer, PresetReverb, BassBoost and Virtualizer of one audio session. One set is kept
 * alive (an effect stops acting once it is released or collected), until another session asks.
 */
public final class AudioEffects {

	private static AudioEffects instance;

	private final int          audioSessionId;
	private final Equalizer    equalizer;
	private final PresetReverb presetReverb;
	private final BassBoost    bassBoost;
	private final Virtualizer  virtualizer;

	/**
	 * Throws what the platform throws when an effect cannot be created for the session; the
	 * effects already made are released first.
	 */
	public static synchronized AudioEffects getInstance(final int audioSessionId) {
		if (instance == null || instance.audioSessionId != audioSessionId) {
			if (instance != null) {
				instance.release();
				instance = null;
			}
			instance = new AudioEffects(audioSessionId);
		}
		return instance;
	}

	private AudioEffects(final int audioSessionId) {
		this.audioSessionId = audioSessionId;
		Equalizer eq = null;
		PresetReverb reverb = null;
		BassBoost bass = null;
		final Virtualizer virt;
		try {
			eq = new Equalizer(0, audioSessionId);
			reverb = new PresetReverb(0, audioSessionId);
			bass = new BassBoost(0, audioSessionId);
			virt = new Virtualizer(0, audioSessionId);
		} catch (RuntimeException e) {
			if (eq != null) eq.release();
			if (reverb != null) reverb.release();
			if (bass != null) bass.release();
			throw e;
		}
		equalizer = eq;
		presetReverb = reverb;
		bassBoost = bass;
		virtualizer = virt;
	}

	private void release() {
		equalizer.release();
		presetReverb.release();
		bassBoost.release();
		virtualizer.release();
	}

	public Equalizer getEqualizer() {
		return equalizer;
	}

	public PresetReverb getPresetReverb() {
		return presetReverb;
	}

	public BassBoost getBassBoost() {
		return bassBoost;
	}

	public Virtualizer getVirtualizer() {
		return virtualizer;
	}
}
