package com.lanvivel.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the MMS inbox. Its "date" column is in seconds, so the times here are seconds too.
 */
public class LanvivelMms {
	static final Uri INBOX_URI = Uri.parse("content://mms/inbox");
	/**
	 * The PDU header type of a sender ("from") address.
	 */
	static final int ADDRESS_TYPE_FROM = 137;

	public LanvivelMms() {
	}

	/**
	 * Time (s) of the newest MMS in the inbox, or 0 when there is none.
	 */
	public long getLastTime(Context context) {
		return LanvivelPhone.getLastTime(context, INBOX_URI);
	}

	/**
	 * Counts the unread MMS that came after lastTime, leaving out senders whose number starts with
	 * one of extraNumbers.
	 */
	public int getUnreadCount(Context context, long lastTime, String[] extraNumbers) {
		int count = 0;
		Cursor cursor = context.getContentResolver().query(INBOX_URI, new String[] { "_id" },
				"read = 0 AND date > ?", new String[] { String.valueOf(lastTime) }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (!LanvivelSms.startsWithAny(getSender(context, cursor.getLong(0)), extraNumbers)) {
					count++;
				}
			}
			cursor.close();
		}
		return count;
	}

	private String getSender(Context context, long id) {
		String sender = null;
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/" + id + "/addr"), new String[] { "address" },
				"type = ?", new String[] { String.valueOf(ADDRESS_TYPE_FROM) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				sender = cursor.getString(0);
			}
			cursor.close();
		}
		return sender;
	}
}
