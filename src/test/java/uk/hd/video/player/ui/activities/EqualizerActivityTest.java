/*
 * Robolectric tests of EqualizerActivity against a fake device equalizer. DeviceEqualizer has five
 * bands from -1500 to 1500 mB, flat at first, and two presets; one test also makes creating a
 * PresetReverb throw. The open helper raises the static session id before each build, so each
 * opening gets new effects, and effects() reads that same session's AudioEffects. The saved()
 * helper reads what the screen stored through EqualizerSettings. Preset and reverb lists are
 * driven by scrolling a RecyclerView to a position and clicking its view, and sliders are moved
 * with d-pad keys. The main looper is idled after each step so posted work lands before asserts.
 */
package uk.hd.video.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import equalizer.AudioEffects;
import equalizer.EqualizerState;
import preferences.EqualizerSettings;
import uk.hd.video.player.R;
import uk.hd.video.player.ui.customViews.EqualizerView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerActivityTest.DeviceEqualizer.class)
public class EqualizerActivityTest {
    private static final int PRESETS = R.id.rv_equalizer_presets;
    private static final int REVERBS = R.id.rv_reverb_presets;
    /**
     * Band levels in mB of the fake equalizer's second preset, "Rock".
     */
    private static final short[] ROCK = {500, 300, -100, 300, 500};

    /** Each opening gets a new audio session, so its effects are new ones. */
    private static int session = 100;
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheBandsPresetsReverbBassBoostAndVirtualizerOfTheSession() {
        EqualizerActivity activity = open().get();
        EqualizerView view = activity.findViewById(R.id.equalizer_view);
        EqualizerView.FrequencyLabelView labels = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EqualizerView.FrequencyLabelView) {
                labels = (EqualizerView.FrequencyLabelView) view.getChildAt(i);
            }
        }
        // The fake reports center frequencies in milliHertz and the labels show Hz. For example,
        // 60000 becomes 60.
        assertEquals(Arrays.asList(60, 230, 910, 3600, 14000), labels.getFrequencies());
        // The sliders span -15..15 dB and stand at the device's levels (flat).
        assertLevels(activity, new short[5]);
        // The slider's maximum of 3000 is the band range from -1500 to 1500 shifted to start at 0.
        assertEquals(3000, band(activity, 4).getMax());

        // "Custom" comes first, so device preset i sits at list position i + 1, and Rock is
        // position 2.
        assertNames(activity, PRESETS, "Custom", "Normal", "Rock");
        assertSelected(activity, PRESETS, 0);
        assertNames(activity, REVERBS, "None", "Small Room", "Medium Room", "Large Room", "Medium Hall",
                "Large Hall", "Plate");
        assertSelected(activity, REVERBS, 0);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.sb_bass_boost)).getProgress());
        // The virtualizer slider spans 0 to 1000, and the effects start off with the switch
        // unchecked.
        assertEquals(1000, ((SeekBar) activity.findViewById(R.id.sb_virtualizer)).getMax());
        assertFalse(enableSwitch(activity).isChecked());
        assertEffectsEnabled(false);
    }

    @Test
    public void theSwitchTurnsAllFourEffectsOnAndOff() {
        EqualizerActivity activity = open().get();
        // One switch enables or disables the equalizer, reverb, bass boost and virtualizer
        // together, and the choice is saved.
        enableSwitch(activity).performClick();
        assertEffectsEnabled(true);
        assertTrue(saved().isEnabled());

        enableSwitch(activity).performClick();
        assertEffectsEnabled(false);
        assertFalse(saved().isEnabled());
    }

    @Test
    public void movingABandSelectsCustomAndSavesEveryBandsLevel() {
        EqualizerActivity activity = open().get();
        pick(activity, PRESETS, 2);
        // Rock's band 1 is 300, and one step up makes it 450. Any band move reselects Custom at
        // position 0 and saves all five levels.
        raise(activity, 1);

        short[] levels = ROCK.clone();
        levels[1] = 450;
        assertLevels(activity, levels);
        assertSelected(activity, PRESETS, 0);
        assertEquals(0, saved().getPresetPosition());
        assertEquals(asList(levels), saved().getBandLevels());
    }

    @Test
    public void pickingAPresetAppliesItsLevelsAndCustomPutsTheSavedOnesBack() {
        EqualizerActivity activity = open().get();
        // From flat, one step makes band 0 150. Then Normal sets 300, 0, 0, 0, 300.
        raise(activity, 0);
        pick(activity, PRESETS, 1);
        assertLevels(activity, new short[] {300, 0, 0, 0, 300});
        assertSelected(activity, PRESETS, 1);
        assertEquals(1, saved().getPresetPosition());
        // A preset's levels set the sliders without counting as the user's own levels.
        assertEquals(asList(new short[] {150, 0, 0, 0, 0}), saved().getBandLevels());

        // Custom restores the saved user levels, here 150 on band 0 only.
        pick(activity, PRESETS, 0);
        assertLevels(activity, new short[] {150, 0, 0, 0, 0});
        assertEquals(0, saved().getPresetPosition());
    }

    @Test
    public void everyChangeIsSavedAndRestoredOnTheNextOpening() {
        ActivityController<EqualizerActivity> first = open();
        EqualizerActivity activity = first.get();
        enableSwitch(activity).performClick();
        raise(activity, 3);
        // Band 3 is raised before Rock is picked, so the saved user levels stay at 150 on band 3.
        // Reverb position 4 is "Medium Hall".
        pick(activity, PRESETS, 2);
        pick(activity, REVERBS, 4);
        ((SeekBar) activity.findViewById(R.id.sb_bass_boost)).setProgress(600);
        ((SeekBar) activity.findViewById(R.id.sb_virtualizer)).setProgress(250);
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, effects().getPresetReverb().getPreset());
        assertEquals(600, effects().getBassBoost().getRoundedStrength());
        // Ends the first opening fully before the second one builds effects for a new session.
        first.pause().stop().destroy();

        // The new session's effects take every saved value: switch, preset, reverb, bass boost and
        // virtualizer.
        activity = open().get();
        assertTrue(enableSwitch(activity).isChecked());
        assertEffectsEnabled(true);
        assertSelected(activity, PRESETS, 2);
        assertLevels(activity, ROCK);
        assertSelected(activity, REVERBS, 4);
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, effects().getPresetReverb().getPreset());
        assertEquals(600, ((SeekBar) activity.findViewById(R.id.sb_bass_boost)).getProgress());
        assertEquals(600, effects().getBassBoost().getRoundedStrength());
        assertEquals(250, ((SeekBar) activity.findViewById(R.id.sb_virtualizer)).getProgress());
        assertEquals(250, effects().getVirtualizer().getRoundedStrength());

        pick(activity, PRESETS, 0);
        // Custom brings back the levels saved before Rock was picked: 150 on band 3.
        assertLevels(activity, new short[] {0, 0, 0, 150, 0});
    }

    @Test
    @Config(shadows = {DeviceEqualizer.class, NoReverb.class})
    public void whenTheEffectsCannotBeCreatedTheErrorShowsAndTheScreenCloses() {
        EqualizerActivity activity = open().get();
        // A failure to create an effect shows the loading error as a toast and finishes the
        // screen.
        assertEquals(activity.getString(R.string.error_loading_equalizer), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenIsShownInTheSavedLanguage() {
        // Stored in the "equalizer" preferences file before opening, the language sets the
        // activity's configuration locale.
        app.getSharedPreferences("equalizer", Context.MODE_PRIVATE).edit().putString("language", "ur").commit();
        EqualizerActivity activity = open().get();
        assertEquals("ur", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private ActivityController<EqualizerActivity> open() {
        // The id is raised before the build, so effects() afterwards reads the same session.
        Intent intent = new Intent(app, EqualizerActivity.class).putExtra("audio_session_id", ++session);
        ActivityController<EqualizerActivity> controller =
                Robolectric.buildActivity(EqualizerActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AudioEffects effects() {
        return AudioEffects.getInstance(session);
    }

    private EqualizerState saved() {
        return new EqualizerSettings(app).getEqualizerState();
    }

    private static SwitchCompat enableSwitch(EqualizerActivity activity) {
        return activity.findViewById(R.id.sw_enable_disable_equalizer);
    }

    /** A band's slider: EqualizerView gives each the id of its band. */
    private static SeekBar band(EqualizerActivity activity, int band) {
        // Searches only inside the equalizer view, where each slider's id is its band index. Those
        // small ids could match other views if looked up from the whole window.
        return ((View) activity.findViewById(R.id.equalizer_view)).findViewById(band);
    }

    /** Moves a band's slider one step up (150 mB) as the user does, here with the d-pad. */
    private static void raise(EqualizerActivity activity, int band) {
        band(activity, band).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
    }

    private static TextView item(EqualizerActivity activity, int list, int position) {
        RecyclerView recyclerView = activity.findViewById(list);
        // Scrolls and idles so the holder at that position is laid out.
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        recyclerView.scrollToPosition(position);
        idle();
        return (TextView) recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pick(EqualizerActivity activity, int list, int position) {
        item(activity, list, position).performClick();
        idle();
    }

    private static void assertNames(EqualizerActivity activity, int list, String... names) {
        assertEquals(names.length, ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], item(activity, list, i).getText().toString());
        }
    }

    private static void assertSelected(EqualizerActivity activity, int list, int selected) {
        int count = ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            // Exactly the given position must be selected, and every other item must not be.
            assertEquals("item " + i, i == selected, item(activity, list, i).isSelected());
        }
    }

    /** The sliders show, and the session's equalizer has, these levels (mB). */
    private static void assertLevels(EqualizerActivity activity, short[] levels) {
        for (short i = 0; i < levels.length; i++) {
            // A slider's progress is the level plus 1500. For example, 450 mB gives 1950, and the
            // session's equalizer must hold the same level.
            assertEquals("band " + i, levels[i] + 1500, band(activity, i).getProgress());
            assertEquals("band " + i, levels[i], effects().getEqualizer().getBandLevel(i));
        }
    }

    private static void assertEffectsEnabled(boolean enabled) {
        AudioEffects effects = effects();
        for (AudioEffect effect : new AudioEffect[] {effects.getEqualizer(), effects.getPresetReverb(),
                effects.getBassBoost(), effects.getVirtualizer()}) {
            // The effect's class name labels the failing assertion.
            assertEquals(effect.getClass().getSimpleName(), enabled, effect.getEnabled());
        }
    }

    /**
     * Boxes the levels so they compare equal to the List<Short> that EqualizerSettings returns.
     */
    private static List<Short> asList(short[] levels) {
        Short[] boxed = new Short[levels.length];
        for (int i = 0; i < levels.length; i++) {
            boxed[i] = levels[i];
        }
        return Arrays.asList(boxed);
    }

    /** A device's equalizer: 5 bands of -15..15 dB, flat at first, and two presets. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Center frequencies in milliHertz, the unit Equalizer.getCenterFreq uses.
         */
        private static final int[] FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};
        private static final String[] NAMES = {"Normal", "Rock"};
        private static final short[][] LEVELS = {{300, 0, 0, 0, 300}, ROCK};
        /**
         * Per instance, so each new session's equalizer starts flat.
         */
        private short[] levels = new short[5];

        @Implementation protected short getNumberOfBands() { return 5; }
        @Implementation protected short[] getBandLevelRange() { return new short[] {-1500, 1500}; }
        @Implementation protected int getCenterFreq(short band) { return FREQUENCIES[band]; }
        @Implementation protected short getNumberOfPresets() { return 2; }
        @Implementation protected String getPresetName(short preset) { return NAMES[preset]; }
        /**
         * Copies the preset, so later setBandLevel calls never change LEVELS or ROCK.
         */
        @Implementation protected void usePreset(short preset) { levels = LEVELS[preset].clone(); }
        @Implementation protected short getBandLevel(short band) { return levels[band]; }
        @Implementation protected void setBandLevel(short band, short level) { levels[band] = level; }
    }

    /** A device without a preset reverb: creating one fails as the platform's constructor does. */
    @Implements(PresetReverb.class)
    public static class NoReverb extends ShadowAudioEffect {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            // Throws from the constructor, so creating a PresetReverb fails as soon as it is
            // attempted.
            throw new UnsupportedOperationException("Effect library not loaded");
        }
    }
}
