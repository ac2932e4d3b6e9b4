package com.lanvivel.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Reads the phone's call log.
 */
public class LanvivelPhone {

	public LanvivelPhone() {
	}

	/**
	 * Time (ms) of the newest call in the log, or 0 when the log is empty or cannot be read.
	 */
	public long getLastCallLogTime(Context context) {
		return getLastTime(context, CallLog.Calls.CONTENT_URI);
	}

	/**
	 * Counts the missed calls that are still marked new and came after lastTime (ms).
	 */
	public int getMissedCallCount(Context context, long lastTime) {
		int count = 0;
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
				CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = 1 AND " + CallLog.Calls.DATE + " > ?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), String.valueOf(lastTime) }, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * The largest "date" of the rows of uri, or 0 when there are none.
	 */
	static long getLastTime(Context context, Uri uri) {
		long lastTime = 0;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "date" }, null, null, "date DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastTime = cursor.getLong(0);
			}
			cursor.close();
		}
		return lastTime;
	}
}
