/*
 * Shows the app's preference screen from R.xml.prefs and keeps several preference titles and
 * summaries showing their current values. The sleep time lives in mSleepTime: it is read from
 * preferences before the screen is built, edited through a custom dialog opened on click, and
 * written back when that dialog is confirmed. updatePreferenceTitle renders each supported
 * preference and prefers a pending newValue from a change listener over the stored value, because
 * the listener runs before the new value is saved. The change listeners return true, so every
 * change is accepted and stored.
 */
package com.lanvivel.incallalert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity
{
	String TAG = Application.l.util.getTag(this);
	Context mThis = this;
	String mSleepTime = null;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Loaded first because the sleep-time title is built from mSleepTime, not read from
		// preferences.
		mSleepTime = L.Pref.getString(mThis, getString(R.string.pref_sleeptime), Application.DEF_SLEEPTIME);
		
		addPreferencesFromResource(R.xml.prefs);

		Preference pref = findPreference(getString(R.string.pref_serviceflag));
		// Accepts every change and only logs the new value.
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				Log.e(TAG, "onCreate(): serviceflag=" + newValue.toString());
				return true;				
			}
		});
		
		Application.l.string.setTitleWithCurrentArray(
				this, R.string.pref_alertinterval, R.string.pref_alertinterval_title,
				R.array.alertinterval, R.array.alertinterval_value, "1");
		
		Application.l.string.setTitleWithCurrentArray(
				this, R.string.pref_alertcount, R.string.pref_alertcount_title,
				R.array.alertcount, R.array.alertcount_value, "3");
		
		Application.l.string.setTitleWithCurrentArray(
				this, R.string.pref_smartalert, R.string.pref_smartalert_title,
				R.array.smartalert, R.array.smartalert_value, "30");

		Application.l.string.setTitleWithCurrentArray(
				this, R.string.pref_alertvolumelimit, R.string.pref_alertvolumelimit_title,
				R.array.alertvolumelimit, R.array.alertvolumelimit_value, Application.DEF_MAX_VOLUME);
		
		pref = findPreference(getString(R.string.pref_sleeptime));
		// Called with null, so the title is built from the mSleepTime loaded above.
		updatePreferenceTitle(R.string.pref_sleeptime, null);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// mSleepTime must be set before updatePreferenceTitle, which ignores newValue for
				// this key.
				mSleepTime = (String) newValue;
				updatePreferenceTitle(R.string.pref_sleeptime, newValue);
				return true;
			}
		});
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Returning true marks the click as handled, so the custom dialog takes the place
				// of the preference's own click handling.
				showAlertDialogSleepTime();
				return true;
			}
		});

		pref = findPreference(getString(R.string.pref_remotecontrolmessage));
		updatePreferenceTitle(R.string.pref_remotecontrolmessage, null);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				updatePreferenceTitle(R.string.pref_remotecontrolmessage, newValue);
				return true;				
			}
		});
		
		/**
		 * ringtone preference
		 */
		pref = findPreference(getString(R.string.pref_ringtone));
		updatePreferenceTitle(R.string.pref_ringtone, null);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				updatePreferenceTitle(R.string.pref_ringtone, newValue);
				return true;				
			}
		});	
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		Log.d("SettingsActivity", "onResume() ...");
	}
	
	/**
	 * Dispatches on the preference key resource id, and keys without a case are ignored. A
	 * non-null newValue is the value about to be stored and overrides the one read from
	 * preferences.
	 */
	private void updatePreferenceTitle(int resourceId, Object newValue)
	{
		switch (resourceId)
		{
		case R.string.pref_kakaoflag:
		{
			boolean kakaoAccess = Application.l.accessibility.isEnabled(mThis);
			String kakaoAccessOnOff = Application.l.util.bool2OnOff(mThis, kakaoAccess);
			Preference pref = findPreference(getString(R.string.pref_kakaoflag));
			String summary = R.string.pref_kakaoflag_title + " (" + kakaoAccessOnOff + ")";
			pref.setTitle(summary);
			// Overwrites the stored flag with the checked state, so the preference follows that
			// check instead of the last value the user set.
			L.Pref.putBoolean(mThis, getString(R.string.pref_kakaoflag), kakaoAccess);
			break; 
		}
		
		case R.string.pref_remotecontrolmessage:
		{
			Preference pref = findPreference(getString(resourceId));
			String controlMessage = L.Pref.getString(
					mThis, getString(resourceId), "");
			String retMessage = controlMessage;
			if (newValue != null)
			{
				retMessage = newValue.toString();
			}
			
			// An empty message, whether stored or new, falls back to the default message resource.
			// Example: a stored "" and a null newValue show that default text, wrapped in single
			// quotes.
			if (retMessage.equals(""))
			{
				retMessage = getString(R.string.pref_remotecontrolmessage_defaultvalue);
			}
			// Locale.ENGLISH keeps the formatting independent of the device locale.
			pref.setSummary(String.format(Locale.ENGLISH, "'%s'", retMessage));
			break;
		}
		
		case R.string.pref_ringtone:
		{
			String ringtoneName = "";
			String ringtoneUriString = L.Pref.getString(
					mThis, getString(resourceId), "");
			if (newValue != null)
			{
				ringtoneUriString = newValue.toString();
			}
			
			// 설정된 값이 없는 경우 현재 설정된 기본 벨소리의 UriString 설정
			if (ringtoneUriString.equals(""))
			{
				// With nothing stored, the summary names the device's current default ringtone
				// rather than a saved choice.
				Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				ringtoneUriString = ringtoneUri.toString();
			}
			
			ringtoneName = Application.displayRingtoneName(mThis, ringtoneUriString);
			
			Preference pref = findPreference(getString(resourceId));
			pref.setSummary(String.format(Locale.ENGLISH, "'%s'", ringtoneName));
			break;
		}
		
		case R.string.pref_sleeptime:
			// Ignores newValue and shows mSleepTime, so every caller must update that field first.
			Preference pref = findPreference(getString(resourceId));
			pref.setTitle(getString(R.string.pref_sleeptime_title) + 
					" (" + Application.displaySleepTime(mSleepTime) + ")");
			break;
		}
	}
	
	/**
	 * Builds the dialog from R.layout.dialog_sleeptime filled with the current mSleepTime, and
	 * Cancel closes it without changing anything.
	 */
	private void showAlertDialogSleepTime()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout sleepTimeLayout = (LinearLayout) inflater.inflate(R.layout.dialog_sleeptime, null);
		
		Application.putSleepTimeOnAlertDialog(sleepTimeLayout, mSleepTime);
		AlertDialog.Builder alert = new AlertDialog.Builder(mThis)
		.setTitle(R.string.pref_sleeptime_title)
		.setView(sleepTimeLayout)
		.setNegativeButton(R.string.dw_btn_cancel, null)
		.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The order matters: the field is set first so updatePreferenceTitle shows the new
				// time, and then the same value is saved.
				mSleepTime = Application.getSleepTimeFromAlertDialog(sleepTimeLayout);
				updatePreferenceTitle(R.string.pref_sleeptime, null);
				L.Pref.putString(mThis, getString(R.string.pref_sleeptime), mSleepTime);				
			}
		});
		alert.show();
	}
};

// the end of this source
