package com.lanvivel.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences, the same file that PreferenceActivity
 * and PreferenceManager.getDefaultSharedPreferences() use. Every write commits at once.
 */
public class LanvivelPref {

	public LanvivelPref() {
	}

	private SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getString(Context context, String key, String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}

	public void putString(Context context, String key, String newValue) {
		getPrefs(context).edit().putString(key, newValue).commit();
	}

	public boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPrefs(context).getBoolean(key, defaultValue);
	}

	public void putBoolean(Context context, String key, boolean newValue) {
		getPrefs(context).edit().putBoolean(key, newValue).commit();
	}

	public int getInt(Context context, String key, int defaultValue) {
		return getPrefs(context).getInt(key, defaultValue);
	}

	public void putInt(Context context, String key, int newValue) {
		getPrefs(context).edit().putInt(key, newValue).commit();
	}

	public long getLong(Context context, String key, long defaultValue) {
		return getPrefs(context).getLong(key, defaultValue);
	}

	public void putLong(Context context, String key, long newValue) {
		getPrefs(context).edit().putLong(key, newValue).commit();
	}
}
