/*
 * Key-value store over one private SharedPreferences file that is opened lazily and kept in
 * mPrefs. The two-argument constructor opens the named file. With the no-argument constructor, the
 * first accessor opens "DefaultFileDB" instead. Every accessor calls initialize first, and
 * initialize returns at once when mPrefs is set, so whichever file is opened first stays in use
 * for the object's lifetime. Writes use commit, so each returns after the value is stored.
 */
package com.lanvivel.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LanvivelFileDB {

//--- 멤버 변수 영역 ------------------------------------------------------------------------------

	// private
	private String DEF_FILE_DB_NAME = "DefaultFileDB";
	/**
	 * Null until initialize runs, and non-null from then on.
	 */
	private SharedPreferences mPrefs = null;

//--- 생성자 영역 ---------------------------------------------------------------------------------

	// 생성자: 첫 사용 시 기본 파일로 초기화
	public LanvivelFileDB() {
	}

	// 생성자
	public LanvivelFileDB(
		Context context,
		String fileName
	) {
		initialize(context, fileName);
	}

//--- 주요 함수 영역 ------------------------------------------------------------------------------

	// 초기화
	private void initialize(
		Context context,
		String fileName
	) {

		// 이미 생성 되었으면
		if (mPrefs != null) {
			// Once a file is open, later fileName arguments are ignored; the accessors pass null
			// and reuse the open file.
			return;
		}

		// 파일 이름 보정
		if (fileName == null) {
			fileName = DEF_FILE_DB_NAME;
		}
		else if (fileName.equalsIgnoreCase(DEF_FILE_DB_NAME)) {
			// This is only logged. The default file is still opened, so this object shares its
			// data with any object built with no arguments.
			Log.e("LanvivelFileDB", "initialize(): fileName and DEF_FILE_DB_NAME is the same");
		}

		// 권한: 앱 전용
		mPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	// 문자열 읽기
	public String getString(
		Context context,
		String key,
		String defaultValue
	) {
		initialize(context, null);
		String result = mPrefs.getString(key, defaultValue);
		return result;
	}

	// 문자열 저장
	public void putString(
		Context context,
		String key,
		String newValue
	) {
		initialize(context, null);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(key, newValue);
		editor.commit();
	}

	// 문자열 초기화
	// 주의: 기존 값이 있으면 저장되지 않음
	public void initString(
		Context context,
		String key,
		String defaultValue
	) {
		// Any stored string counts as present and is kept; only a missing key is filled with
		// defaultValue.
		if (getString(context, key, null) == null) {
			putString(context, key, defaultValue);
		}
	}

	// 정수 읽기
	public int getInt(
		Context context,
		String key,
		int defaultValue
	) {
		initialize(context, null);
		int result = mPrefs.getInt(key, defaultValue);
		return result;
	}

	// 정수 저장
	public void putInt(
		Context context,
		String key,
		int newValue
	) {
		initialize(context, null);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(key, newValue);
		editor.commit();
	}

	// 정수 더하기
	public int addInt(
		Context context,
		String key,
		int addValue
	) {
		initialize(context, null);
		// A missing key counts as 0, so addInt(ctx, "n", 3) on a new file stores and returns 3.
		// The sum wraps on int overflow.
		int currentValue = mPrefs.getInt(key, 0);
		int newValue = currentValue + addValue;
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(key, newValue);
		editor.commit();
		return newValue;
	}

	// 롱 읽기
	public long getLong(
		Context context,
		String key,
		long defaultValue
	) {
		initialize(context, null);
		long result = mPrefs.getLong(key, defaultValue);
		return result;
	}

	// 롱 저장
	public void putLong(
		Context context,
		String key,
		long newValue
	) {
		initialize(context, null);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong(key, newValue);
		editor.commit();
	}

	// 논리 읽기
	public boolean getBoolean(
		Context context,
		String key,
		boolean defaultValue
	) {
		initialize(context, null);
		boolean result = mPrefs.getBoolean(key, defaultValue);
		return result;
	}

	// 논리 저장
	public void putBoolean(
		Context context,
		String key,
		boolean newValue
	) {
		initialize(context, null);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(key, newValue);
		editor.commit();
	}
}
