/*
 * Typed getters and setters for playback options kept in the private player4k preferences file,
 * because it passes false to PreferenceStore. Keys come from string resources read through a
 * weakly held Context, which must be reachable when a method runs. Each getter stores its default
 * on the first read. Integer modes take an entry from a resource array, the sleep timer values
 * default to 0 and the flags to false.
 */
package uk.hd.video.player.settings;

import android.content.Context;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;

public class PlayerSettings extends PreferenceStore
{
  private WeakReference<Context> contextRef;

	public void setRepeatMode (int mode)
	{
		putInt(contextRef.get().getString(R.string.pref_repeat_mode_key), mode);
	}

	public void setScreenResize (int resize)
	{
		putInt(contextRef.get().getString(R.string.pref_screen_resize_key), resize);
	}

	public void setScreenRotation (int rotation)
	{
		putInt(contextRef.get().getString(R.string.pref_screen_rotation_key), rotation);
	}

	/**
	 * false selects the named private file rather than the default preferences that AppSettings
	 * uses.
	 */
	public PlayerSettings (Context context)
	{
		super(context, false);
		this.contextRef=new WeakReference<Context>(context);
	}

	/**
	 * The default is entry 1 of pref_repeat_mode, while resize and rotation take entry 0 of their
	 * arrays.
	 */
	public int getRepeatMode ()
	{
		return getOrPutInt(contextRef.get().getString(R.string.pref_repeat_mode_key),
			contextRef.get().getResources().getIntArray(R.array.pref_repeat_mode)[1]);
	}

	public int getScreenResize()
	{
		return getOrPutInt(contextRef.get().getString(R.string.pref_screen_resize_key),
			contextRef.get().getResources().getIntArray(R.array.pref_screen_resize)[0]);
	}

	public int getScreenRotation()
	{
		return getOrPutInt(contextRef.get().getString(R.string.pref_screen_rotation_key),
			contextRef.get().getResources().getIntArray(R.array.pref_screen_rotation)[0]);
	}

	/**
	 * Duration and start are separate keys, and each setter updates only its own; both read 0
	 * until they are set.
	 */
	public long getSleepTimerDuration()
	{
		return getOrPutLong(contextRef.get().getString(R.string.pref_sleep_timer_duration_key), 0);
	}

	public long getSleepTimerStart()
	{
		return getOrPutLong(contextRef.get().getString(R.string.pref_sleep_timer_start_key), 0);
	}

	public void setBackgroundMode (boolean enabled)
	{
		putBoolean(contextRef.get().getString(R.string.pref_background_mode_key), enabled);
	}

	public void setMuteVolume (boolean mute)
	{
		putBoolean(contextRef.get().getString(R.string.pref_mute_volume_key), mute);
	}

	public void setNightMode (boolean enabled)
	{
		putBoolean(contextRef.get().getString(R.string.pref_night_mode_key), enabled);
	}

	public boolean isBackgroundMode()
	{
		return getOrPutBoolean(contextRef.get().getString(R.string.pref_background_mode_key), false);
	}

	public boolean isMuteVolume()
	{
		return getOrPutBoolean(contextRef.get().getString(R.string.pref_mute_volume_key), false);
	}

	public boolean isNightMode ()
	{
		return getOrPutBoolean(contextRef.get().getString(R.string.pref_night_mode_key), false);
	}

	public void setSleepTimerDuration(long duration)
	{
		putLong(contextRef.get().getString(R.string.pref_sleep_timer_duration_key), duration);
	}

	public void setSleepTimerStart(long start)
	{
		putLong(contextRef.get().getString(R.string.pref_sleep_timer_start_key), start);
	}
}
