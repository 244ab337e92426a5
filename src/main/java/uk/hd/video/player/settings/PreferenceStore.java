/*
 * Base class for the settings classes. It wraps one SharedPreferences chosen at construction:
 * either the default file or a private file named player4k. put* methods write a single key and
 * persist it with apply(). getOrPut* methods first store the default when the key is missing and
 * then read the key back. apply() updates the in-memory values at once, so the read that follows
 * returns the default just written.
 */
package uk.hd.video.player.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class PreferenceStore
{
	private SharedPreferences prefs;

  /**
   * Package-private, so only classes in this package can subclass the store.
   */
  PreferenceStore(Context context, boolean usePreferenceManager)
	{
		if(usePreferenceManager)
			prefs=PreferenceManager.getDefaultSharedPreferences(context);
		else
			prefs=context.getSharedPreferences("player4k", Context.MODE_PRIVATE);
  }

	// Stores the default first if the key is missing, then reads the stored value.
	boolean getOrPutBoolean (String key, boolean def)
	{
		if(!prefs.contains(key))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, def);
			editor.apply();
		}
		// The write above makes the key present, so this returns the stored value rather than the
		// false fallback.
		return prefs.getBoolean(key, false);
	}

	void putBoolean (String key, boolean value)
	{
		// A null key does nothing, so a resource lookup that yields null never stores anything.
		if(key!=null && prefs!=null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	void putInt (String key, int value)
	{
		if(key!=null && prefs!=null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.apply();
		}
	}

	protected String getOrPutString (String key, String def)
	{
		if(!prefs.contains(key))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, def);
			editor.apply();
		}
		return prefs.getString(key, def);
	}

	void putLong (String key, long value)
	{
		if(key!=null && prefs!=null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, value);
			editor.apply();
		}
	}

	int getOrPutInt (String key, int def)
	{
		if(!prefs.contains(key))
		{
			SharedPreferences.Editor editor=prefs.edit();
			editor.putInt(key, def);
			editor.apply();
		}
		return prefs.getInt(key, def);
	}

	long getOrPutLong(String key, long def)
	{
		if(!prefs.contains(key))
		{
			SharedPreferences.Editor editor=prefs.edit();
			editor.putLong(key, def);
			editor.apply();
		}
		return prefs.getLong(key, def);
	}
}
