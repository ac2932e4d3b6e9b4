/*
 * Keeps a single text trace in a private SharedPreferences file under one key, and echoes each
 * entry to Logcat. init() replaces the stored text with one timestamped line, add() appends a
 * line, and get() reads the text back. Each call first obtains the preferences from the given
 * Context if they aren't held yet.
 */
package com.lanvivel.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LanvivelTrace {
	private final String TRACE_FILE_NAME = "TraceFile";
	private final String KEY = "data";
	private final String DEFAULT_VALUE = "";
	/**
	 * Once the stored text grows past this length, add() writes one last line with a truncation
	 * marker. It then ignores all later calls until init() replaces the text.
	 */
	private final int MAX_BUFFER_LEN = 30000;
	private SharedPreferences mPrefs = null;
	
	public LanvivelTrace() {	
	}

	private String getDate() {
		Date date = new Date (System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("[MM-dd HH:mm:ss]", Locale.ENGLISH);
		return dateFormat.format(date);
	}
	
	private String getString(String defaultValue) {
		String result = mPrefs.getString(KEY, defaultValue);
		return result;
	}
	
	private void putString(String newValue) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY, newValue);
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
	
	/**
	 * Only the first Context passed is used; later ones are ignored once mPrefs is set.
	 */
	private void initialize_internal(Context context) {
		if (mPrefs == null)
			mPrefs = context.getSharedPreferences(TRACE_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	public void init(Context context, String tag, String msg) {
		initialize_internal(context);
	
		Log.d("Trace.init:"+tag, msg);
		
		String buffer;
		buffer = getDate() + " " + tag + " " + msg;
		putString(buffer);
	}
	
	public void add(Context context, String tag, String msg) {
		initialize_internal(context);
	
		Log.d("Trace.add:"+tag, msg);

		String buffer = getString(DEFAULT_VALUE);
		if ( buffer.length() > MAX_BUFFER_LEN ) {
			// 이경우는 putString() 이 안되는 상황이다.
			return;
		}
		
		buffer += "\n" + getDate() + " " + tag + " " + msg;
		if ( buffer.length() > MAX_BUFFER_LEN ) {
			buffer += "\ntruncated ..............";
		}
		
		putString(buffer);
	}

	public String get(Context context) {
		initialize_internal(context);
		
		return getString(DEFAULT_VALUE);
	}
}
