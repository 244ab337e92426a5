/*
 * Lets the user adjust an equalizer, a preset reverb, bass boost and a virtualizer on one audio
 * session, and saves every change through EqualizerSettings. onCreate resolves the session id,
 * gets the four effects from AudioEffects, fills the views from the saved EqualizerState, and only
 * then attaches listeners. Equalizer list position 0 is "Custom", meaning the user's stored band
 * levels, and position n selects platform preset n-1. The options-menu switch turns all four
 * effects on or off together.
 */
package uk.hd.video.player.ui.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.util.LayoutDirection;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import equalizer.AudioEffects;
import equalizer.EffectPresets;
import equalizer.EqualizerState;
import preferences.EqualizerSettings;
import databinding.ActivityEqualizerBinding;
import adapters.PresetAdapter;
import utils.LocaleHelper;
import utils.ToastUtil;
import language.LanguageCode;

import java.util.ArrayList;
import java.util.Arrays;

import uk.hd.video.player.R;
import uk.hd.video.player.ui.customViews.recyclerLayoutManagers.WrappedLinearLayoutManager;

public class EqualizerActivity extends AppCompatActivity {

	private ActivityEqualizerBinding binding;

	/**
	 * -1 means no session id was supplied; onCreate replaces it before any effect is created.
	 */
	private int               audioSessionId        = -1;
	/**
	 * Created in attachBaseContext, which runs before onCreate, so the language and stored state
	 * are readable there.
	 */
	private EqualizerSettings settings;

	/**
	 * These effect fields stay null if initEffects throws, and in that case onCreate returns
	 * before anything uses them.
	 */
	private AudioEffects     audioEffects;
	private Equalizer          equalizer;
	private PresetReverb       presetReverb;
	private BassBoost          bassBoost;
	private Virtualizer        virtualizer;

	/**
	 * Index 0 is "Custom"; every later index is the platform preset index plus one.
	 */
	private ArrayList<String>  equalizerPresetNames;
	private PresetAdapter      equalizerPresetAdapter;

	/**
	 * Positions in this list index EffectPresets.REVERB_PRESETS.
	 */
	private ArrayList<String> reverbPresetNames;
	private PresetAdapter     reverbPresetAdapter;

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The switch lives in the menu item's action view, not in the item itself.
		final SwitchCompat enableDisableSwitch = menu.findItem(R.id.action_enable_disable_equalizer)
													 .getActionView()
													 .findViewById(R.id.sw_enable_disable_equalizer);
		enableDisableSwitch.setChecked(settings.getEqualizerState().isEnabled());
		// The listener is attached after setChecked, so syncing the switch to the stored flag does
		// not call onEffectsToggled.
		enableDisableSwitch.setOnCheckedChangeListener(this::onEffectsToggled);
		return true;
	}

	private void onEffectsToggled(final CompoundButton buttonView, final boolean isChecked) {
		equalizer.setEnabled(isChecked);
		presetReverb.setEnabled(isChecked);
		bassBoost.setEnabled(isChecked);
		virtualizer.setEnabled(isChecked);
		settings.setEqualizerEnabled(isChecked);
	}

	/**
	 * Only user drags are handled. The current level of every band is read back from the equalizer
	 * because settings stores the whole list, and then only the dragged band is replaced. Progress
	 * is an offset from the range minimum: with range [-1500, 1500], progress 1000 gives level
	 * -500. The preset selection then moves to "Custom" (0), since the levels may no longer match
	 * any platform preset.
	 */
	private void onBandLevelChanged(final int band, final int progress, final boolean fromUser) {
		if (fromUser) {
			final ArrayList levels = new ArrayList();
			for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
				levels.add(equalizer.getBandLevel(i));
			}

			final short level = (short) (progress + equalizer.getBandLevelRange()[0]);
			levels.set(band, level);
			settings.setBandLevels(levels);
			equalizer.setBandLevel((short) band, level);

			settings.setPresetPosition((short) 0);
			equalizerPresetAdapter.setSelectedPosition(0);
			binding.rvEqualizerPresets.smoothScrollToPosition(0);
		}
	}

	/**
	 * Choosing the position that is already stored does nothing; any other position is saved and
	 * then applied.
	 */
	private void onPresetSelected(final int position, final String preset) {
		if (settings.getEqualizerState().getPresetPosition() != position) {
			settings.setPresetPosition((short) position);
			applyPreset(position);
		}
	}

	/**
	 * The list position is mapped to a preset value through REVERB_PRESETS, and that value goes to
	 * both the settings and the effect.
	 */
	private void onReverbPresetSelected(final int position, final String preset) {
		if (settings.getEqualizerState().getReverbPreset() != position) {
			settings.setReverbPreset(EffectPresets.REVERB_PRESETS[position]);
			presetReverb.setPreset(EffectPresets.REVERB_PRESETS[position]);
		}
	}

	@Override
	protected void attachBaseContext(final Context newBase) {
		settings = new EqualizerSettings(newBase);
		super.attachBaseContext(LocaleHelper.wrap(newBase, settings.getLanguage()));
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The toolbar's up arrow behaves like the back button.
		onBackPressed();
		return true;
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The layout direction is set on the decor view before super.onCreate: RTL for the Arabic
		// and Urdu codes, LTR for every other language.
		if (LanguageCode.Language.Arabic.getCode().equals(settings.getLanguage())||
				LanguageCode.Language.Urdu.getCode().equals(settings.getLanguage())) {
			getWindow().getDecorView().setLayoutDirection(LayoutDirection.RTL);
		}else {
			getWindow().getDecorView().setLayoutDirection(LayoutDirection.LTR);
		}
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_equalizer);

		setSupportActionBar(binding.toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		audioSessionId = getIntent().getIntExtra("audio_session_id", -1);
		// If no session was passed in, the effects attach to the session of a new MediaPlayer,
		// which is released once its session id is read.
		if (audioSessionId == -1) {
			MediaPlayer sessionPlayer = new MediaPlayer();
			audioSessionId = sessionPlayer.getAudioSessionId();
			sessionPlayer.release();
		}
		initEffects();
		// initEffects calls finish() on failure and leaves the effect fields null, so the view
		// setup below must be skipped.
		if (isFinishing()) {
			return;
		}
		setupPresetViews();
		setupListeners();
	}

	/**
	 * Any exception while getting the effects for this session shows a long toast and closes the
	 * activity.
	 */
	private void initEffects() {
		try {
			audioEffects = AudioEffects.getInstance(audioSessionId);
			equalizer    = audioEffects.getEqualizer();
			presetReverb = audioEffects.getPresetReverb();
			bassBoost    = audioEffects.getBassBoost();
			virtualizer  = audioEffects.getVirtualizer();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getApplicationContext(), R.string.error_loading_equalizer, Toast.LENGTH_LONG);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_equalizer, menu);
		return true;
	}

	/**
	 * For a position above 0, platform preset position-1 is applied (position 3 uses preset 2),
	 * and each band level is read back so the sliders can show it as an offset from the range
	 * minimum. Position 0 replays the stored custom levels into both the equalizer and the
	 * sliders, and does nothing if no levels were ever saved.
	 */
	private void applyPreset(final int selectedPreset) {
		final EqualizerState presetData = settings.getEqualizerState();
		if (selectedPreset > 0) {
			equalizer.usePreset((short) (selectedPreset - 1));
			for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
				final int level = equalizer.getBandLevel(i) - equalizer.getBandLevelRange()[0];
				binding.equalizerView.setBandProgress(i, level);
			}
		} else {
			if (presetData.getBandLevels() != null) {
				for (short i = 0; i < presetData.getBandLevels().size(); i++) {
					final int level = presetData.getBandLevels().get(i) - equalizer.getBandLevelRange()[0];
					equalizer.setBandLevel(i, presetData.getBandLevels().get(i));
					binding.equalizerView.setBandProgress(i, level);
				}
			}
		}
	}

	/**
	 * Enables the effects from the stored flag, fills the equalizer preset strip, sizes the band
	 * view, applies the stored preset, then restores reverb, bass boost and virtualizer.
	 */
	private void setupPresetViews() {
		final EqualizerState presetData = settings.getEqualizerState();

		equalizer.setEnabled(presetData.isEnabled());
		presetReverb.setEnabled(presetData.isEnabled());
		bassBoost.setEnabled(presetData.isEnabled());
		virtualizer.setEnabled(presetData.isEnabled());

		equalizerPresetNames = new ArrayList<>();
		// Putting "Custom" first shifts the platform presets by one, which is what applyPreset and
		// onBandLevelChanged expect.
		equalizerPresetNames.add("Custom");

		for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
			equalizerPresetNames.add(equalizer.getPresetName(i));
		}

		equalizerPresetAdapter = new PresetAdapter(equalizerPresetNames);

		final WrappedLinearLayoutManager linearLayoutManager = new WrappedLinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		linearLayoutManager.setItemPrefetchEnabled(false);

		binding.rvEqualizerPresets.setHasFixedSize(true);
		binding.rvEqualizerPresets.setItemAnimator(null);
		binding.rvEqualizerPresets.setAdapter(equalizerPresetAdapter);
		binding.rvEqualizerPresets.setLayoutManager(linearLayoutManager);
		binding.rvEqualizerPresets.setNestedScrollingEnabled(false);
		equalizerPresetAdapter.setSelectedPosition(presetData.getPresetPosition());
		binding.rvEqualizerPresets.scrollToPosition(presetData.getPresetPosition());

		// The span of the band level range. For [-1500, 1500] it is 3000, and it becomes the
		// slider maximum.
		final int bandLevelSpan = equalizer.getBandLevelRange()[1] - equalizer.getBandLevelRange()[0];

		final ArrayList<Integer> frequencyHeader = new ArrayList<>(0);
		for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
			// getCenterFreq returns milliHertz, so dividing by 1000 gives the Hz values that the
			// label view formats.
			frequencyHeader.add(equalizer.getCenterFreq(i) / 1000);
		}

		// setBands and setMax only store values; refresh rebuilds the sliders from them, so both
		// must come first. setBands ignores lists of three bands or fewer.
		binding.equalizerView.setBands(frequencyHeader);
		binding.equalizerView.setMax(bandLevelSpan);
		binding.equalizerView.refresh();

		// Must run after refresh, because setBandProgress only reaches sliders that already exist.
		applyPreset(presetData.getPresetPosition());

		// REVERB

		reverbPresetNames = new ArrayList<>(Arrays.asList(EffectPresets.REVERB_PRESET_NAMES));
		reverbPresetAdapter = new PresetAdapter(reverbPresetNames);

		final WrappedLinearLayoutManager reverbLayoutManager = new WrappedLinearLayoutManager(this);
		reverbLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		reverbLayoutManager.setItemPrefetchEnabled(false);

		binding.rvReverbPresets.setHasFixedSize(true);
		binding.rvReverbPresets.setItemAnimator(null);
		binding.rvReverbPresets.setAdapter(reverbPresetAdapter);
		binding.rvReverbPresets.setLayoutManager(reverbLayoutManager);
		binding.rvReverbPresets.setNestedScrollingEnabled(false);
		// The stored reverb preset is used as a list position here and also passed to setPreset.
		reverbPresetAdapter.setSelectedPosition(presetData.getReverbPreset());
		binding.rvReverbPresets.scrollToPosition(presetData.getReverbPreset());
		presetReverb.setPreset(presetData.getReverbPreset());

		// These progress values are set before setupListeners, so restoring them does not write
		// them back to settings.
		binding.sbBassBoost.setProgress(presetData.getBassBoostStrength());
		bassBoost.setStrength(presetData.getBassBoostStrength());
		binding.sbVirtualizer.setProgress(presetData.getVirtualizerStrength());
		virtualizer.setStrength(presetData.getVirtualizerStrength());

	}

	/**
	 * Attached last, so that only changes made after setup reach the settings and the effects.
	 */
	private void setupListeners() {
		binding.equalizerView.setBandListener(this::onBandLevelChanged);

		binding.sbBassBoost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				// This persists every progress change, including ones set from code.
				settings.setBassBoostStrength((short) progress);
				bassBoost.setStrength((short) progress);
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {}
		});

		binding.sbVirtualizer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				settings.setVirtualizerStrength((short) progress);
				virtualizer.setStrength((short) progress);
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {}
		});

		equalizerPresetAdapter.setOnPresetSelectedListener(this::onPresetSelected);
		reverbPresetAdapter.setOnPresetSelectedListener(this::onReverbPresetSelected);
	}
}
