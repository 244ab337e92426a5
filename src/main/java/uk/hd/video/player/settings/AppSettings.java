/*
 * Typed getters and setters for app-wide options kept in the default shared preferences, because
 * it passes true to PreferenceStore. Each call looks up its key from a string resource through a
 * weakly held Context, so that Context must still be reachable when any method runs. Getters go
 * through getOrPut*, so the first read of a missing key writes its default. That default is either
 * a fixed value or an entry at a set index in a resource array. Setters write straight through and
 * affect later reads.
 */
package uk.hd.video.player.settings;

import android.content.Context;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;

public class AppSettings extends PreferenceStore
{
  /**
   * Held weakly, so this object does not stop the Context from being garbage collected.
   */
  private WeakReference<Context> contextRef;

	public void setMediaView (int view)
	{
		putInt(contextRef.get().getString(R.string.pref_media_view_key), view);
	}

	public void setSettingsAlreadyAsked (boolean asked)
	{
		putBoolean(contextRef.get().getString(R.string.pref_settings_already_asked_key), asked);
	}

	public void setSortBy (int index)
	{
		putInt(contextRef.get().getString(R.string.pref_sort_by_key), index);
	}

	/**
	 * true makes PreferenceStore use PreferenceManager's default SharedPreferences instead of the
	 * private player4k file used by PlayerSettings.
	 */
	public AppSettings (Context context)
	{
		super(context, true);
		this.contextRef=new WeakReference<Context>(context);
	}

	/**
	 * The default is entry 0 of pref_media_view; it is stored on the first read, so later reads
	 * return the stored value.
	 */
	public int getMediaView() {
		return getOrPutInt(contextRef.get().getString(R.string.pref_media_view_key),
			contextRef.get().getResources().getIntArray(R.array.pref_media_view)[0]);
	}

	/**
	 * Starts at 0 and changes only through setRateUseCounter().
	 */
	public int getRateUseCounter ()
	{
		return getOrPutInt(contextRef.get().getString(R.string.pref_rate_use_counter), 0);
	}

	public boolean isRememberMediaSettings ()
	{
		return getOrPutBoolean(contextRef.get().getString(R.string.pref_remember_media_settings_key), true);
	}

	/**
	 * The default is entry 2 of pref_resume_media, so that array needs at least three entries.
	 */
	public String getResumeMedia ()
	{
		return getOrPutString(contextRef.get().getString(R.string.pref_resume_media_key),
			contextRef.get().getResources().getStringArray(R.array.pref_resume_media)[2]);
	}

	public boolean isShowLastPlayedStatus()
	{
		return getOrPutBoolean(contextRef.get().getString(R.string.pref_show_last_played_status_key), true);
	}

	public int getSortBy()
	{
		// Default is pref_sort_by[2]; getSortOrder takes its default from pref_sort_order[1].
		return getOrPutInt(contextRef.get().getString(R.string.pref_sort_by_key),
			contextRef.get().getResources().getIntArray(R.array.pref_sort_by)[2]);
	}

	public int getSortOrder()
	{
		return getOrPutInt(contextRef.get().getString(R.string.pref_sort_order_key),
			contextRef.get().getResources().getIntArray(R.array.pref_sort_order)[1]);
	}

	/**
	 * The default is entry 2 of pref_theme_options, written on the first read like the other
	 * defaults.
	 */
	public String getTheme()
	{
		return getOrPutString(contextRef.get().getString(R.string.pref_theme_key),
			contextRef.get().getResources().getStringArray(R.array.pref_theme_options)[2]);
	}

	public boolean isAudioPlayer ()
	{
		return getOrPutBoolean(contextRef.get().getString(R.string.pref_audio_player_key), true);
	}

	public void setOverlayAlreadyAsked (boolean asked)
	{
		putBoolean(contextRef.get().getString(R.string.pref_overlay_already_asked_key), asked);
	}

	public boolean isSettingsAlreadyAsked ()
	{
		return getOrPutBoolean(contextRef.get().getString(R.string.pref_settings_already_asked_key), false);
	}

	/**
	 * Reads 0 until setLastRateUsTime() stores a time.
	 */
	public long getLastRateUsTime ()
	{
		return getOrPutLong(contextRef.get().getString(R.string.pref_last_rate_us_time), 0);
	}

	public boolean isOverlayAlreadyAsked()
	{
		return getOrPutBoolean(contextRef.get().getString(R.string.pref_overlay_already_asked_key), false);
	}

	public void setRateUseCounter(int counter)
	{
		putInt(contextRef.get().getString(R.string.pref_rate_use_counter), counter);
	}

	public void setLastRateUsTime(long time)
	{
		putLong(contextRef.get().getString(R.string.pref_last_rate_us_time), time);
	}

	public void setSortOrder (int order)
	{
		putInt(contextRef.get().getString(R.string.pref_sort_order_key), order);
	}
}
