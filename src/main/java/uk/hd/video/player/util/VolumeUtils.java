/*
 * Reads and sets the music stream volume through the system AudioManager, fetched anew on each
 * call; callers scale their own values against getMaxVolume.
 */
package uk.hd.video.player.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device's music stream volume, in its own steps (0..getMaxVolume).
 */
public class VolumeUtils {

    public static int getMaxVolume(Context context) {
        return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getVolume(Context context) {
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Context context, int volume) {
        // Flags 0 changes the level without showing the system volume panel or playing a sound.
        getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
