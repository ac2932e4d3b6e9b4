package com.lanvivel.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the SMS inbox.
 */
public class LanvivelSms {
	static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

	public LanvivelSms() {
	}

	/**
	 * Time (ms) of the newest SMS in the inbox, or 0 when there is none.
	 */
	public long getLastTime(Context context) {
		return LanvivelPhone.getLastTime(context, INBOX_URI);
	}

	/**
	 * Counts the unread SMS that came after lastTime, leaving out senders whose number starts with
	 * one of extraNumbers.
	 */
	public int getUnreadCount(Context context, long lastTime, String[] extraNumbers) {
		int count = 0;
		Cursor cursor = context.getContentResolver().query(INBOX_URI, new String[] { "address" },
				"read = 0 AND date > ?", new String[] { String.valueOf(lastTime) }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (!startsWithAny(cursor.getString(0), extraNumbers)) {
					count++;
				}
			}
			cursor.close();
		}
		return count;
	}

	static boolean startsWithAny(String address, String[] prefixes) {
		if (address != null) {
			for (String prefix : prefixes) {
				if (!prefix.equals("") && address.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}
}
