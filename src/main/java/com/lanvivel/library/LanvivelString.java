package com.lanvivel.library;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * String helpers, and the link between a stored list preference and its string arrays.
 */
public class LanvivelString {

	public LanvivelString() {
	}

	/**
	 * Removes every character of removeChars from str, e.g. "a b,c" with " ," gives "abc".
	 */
	public String compress(String str, String removeChars) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (removeChars.indexOf(c) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Index in the array valueArrayId of the value stored under the key keyId. An unset key reads
	 * as defaultValue; a value that is not in the array falls back to the index of defaultValue,
	 * and to 0 when that is not in the array either.
	 */
	public int getIndexOfStringArray(Context context, int keyId, int valueArrayId, String defaultValue) {
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(keyId), defaultValue);
		String[] values = context.getResources().getStringArray(valueArrayId);
		int index = indexOf(values, value);
		if (index < 0) {
			index = indexOf(values, defaultValue);
		}
		return (index < 0) ? 0 : index;
	}

	private int indexOf(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public String getValueFromStringArray(Context context, int valueArrayId, int index) {
		return context.getResources().getStringArray(valueArrayId)[index];
	}

	/**
	 * Shows the current choice of the list preference keyId in its title, "Title (Entry)", and
	 * keeps it there when the choice changes.
	 */
	public void setTitleWithCurrentArray(final PreferenceActivity activity, final int keyId, final int titleId, final int entryArrayId, final int valueArrayId, final String defaultValue) {
		Preference pref = activity.findPreference(activity.getString(keyId));
		int index = getIndexOfStringArray(activity, keyId, valueArrayId, defaultValue);
		setTitle(activity, pref, titleId, entryArrayId, index);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String[] values = activity.getResources().getStringArray(valueArrayId);
				int newIndex = indexOf(values, newValue.toString());
				setTitle(activity, preference, titleId, entryArrayId, (newIndex < 0) ? 0 : newIndex);
				return true;
			}
		});
	}

	private void setTitle(Context context, Preference pref, int titleId, int entryArrayId, int index) {
		String[] entries = context.getResources().getStringArray(entryArrayId);
		pref.setTitle(context.getString(titleId) + " (" + entries[index] + ")");
	}
}
