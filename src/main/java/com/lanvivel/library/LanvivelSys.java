package com.lanvivel.library;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

/**
 * Phone, screen and ringtone state of the device.
 */
public class LanvivelSys {

	public LanvivelSys() {
	}

	/**
	 * True when no call rings and none is in progress.
	 */
	public boolean isPhoneIdle(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
	}

	public boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * True while the keyguard (lock screen) is shown.
	 */
	public boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * The sound set for type (RingtoneManager.TYPE_*), or the system's default URI of that type
	 * when none is set, so the result is never null.
	 */
	public Uri getRingtoneUri(Context context, int type) {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
		if (uri == null) {
			uri = RingtoneManager.getDefaultUri(type);
		}
		return uri;
	}
}
