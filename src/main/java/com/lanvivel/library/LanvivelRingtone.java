/*
 * Rings for an incoming alert using the default ringtone or a given one, vibration, and a raised
 * ring-stream volume. While it rings, a notification stays posted: as a foreground notification
 * when a Service is given, otherwise through NotificationManager. play records its flags, raises
 * the volume through set, then acts on the current ringer mode. That mode is saved in
 * mRingtoneMode, so stop and replay undo exactly what play started, even if the mode changes
 * meanwhile. stop reverts the volume through restore and clears mPlayFlag. play, replay and stop
 * all check mPlayFlag first. destroy stops any ringing and then removes the notification.
 */
package com.lanvivel.library;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LanvivelRingtone {
	private String TAG = "LanvivelRingtone";
	private boolean mInitFlag = false;
	private int mNotificationID = 0;
	private Service mService = null;

	private boolean mPlayFlag = false;
	private AudioManager mAudioManager = null;
	private Vibrator mVibrator = null;
	private Ringtone mRingtone = null;
	private int mRingtoneMaxVolume = 0;
	private int mRingtoneSaveVolume = 0;
	private int mRingtoneMode = 0;
	private int mIncreasePercent = 0;
	private NotificationCompat.Builder mBuilder = null;
	private NotificationManager mNotificationManager = null;

	private Context mContext = null;
	private boolean mMelodyFlag = false;
	private boolean mVibrateFlag = false;
	private boolean mFlashFlag = false;
	private int mRingtoneType = 0;
	
	public LanvivelRingtone(Context context, int notificationID, Service service) {
		Log.e(TAG, "Constructor() ...");
		mInitFlag = true;
		mNotificationID = notificationID;
		mService = service;
		mContext = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		mRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
		mRingtoneMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public boolean create(NotificationCompat.Builder builder) {
		boolean bRet = true;
		if (mInitFlag == false) {
			Log.e(TAG, "create(): not initialized");
			bRet = false;
		} else {
			mBuilder = builder;
			startNotification();
			bRet = true;
		}
		return bRet;
	}
	
	public boolean destroy() {
		boolean bRet = true;
		if (mInitFlag == false) {
			Log.e(TAG, "destroy(): not initialized");
			bRet = false;
		} else {
			// Stopping first restores the saved ring volume and cancels the vibration before the
			// notification goes away.
			if (mPlayFlag == true) stop();
			stopNotification();
			bRet = true;
		}
		return bRet;
	}
	/**
	 * mService decides between startForeground and a plain notify, both using the same id. Nothing
	 * is posted while mBuilder is null.
	 */
	private void startNotification() {
		if (mService != null) {
			Log.e(TAG, "startNotification(): startForeground(" + mNotificationID + ")");
			if (mBuilder != null)
				mService.startForeground(mNotificationID, mBuilder.build());
		} else {
			Log.e(TAG, "startNotification(): startNotify(" + mNotificationID + ")");
			if (mBuilder != null)
				mNotificationManager.notify(mNotificationID, mBuilder.build());
		}
	}
	
	private void stopNotification() {
		if (mService != null) {
			Log.e(TAG, "stopNotification(): stopForeground(" + mNotificationID + ")");
			if (mBuilder != null)
				mService.stopForeground(true);
		} else {
			Log.e(TAG, "stopNotification(): stopNotify(" + mNotificationID + ")");
			if (mBuilder != null)
				mNotificationManager.cancel(mNotificationID);
		}
	}
	
	public int play(int nIncreasePercent, int nMaxPercent, NotificationCompat.Builder builder, String ringtoneStr, int nRingtoneType, boolean melodyFlag, boolean vibrateFlag, boolean flashFlag ) {
		// The result is -1 when not initialized, -2 when already playing, 1 in silent mode, and 0
		// otherwise.
		int nRet = 0;;
		Log.e(TAG, "play(): nIncreasePercent=" + nIncreasePercent);
		if (mInitFlag == false) {
			Log.e(TAG, "play(): not initialized");
			nRet = -1;
		} else if (mPlayFlag == true) {
			Log.e(TAG, "play(): already play, not stopped");
			nRet = -2;
		} else {

			mIncreasePercent = nIncreasePercent;
			mBuilder = builder;
			mPlayFlag = true;
			mMelodyFlag = melodyFlag;
			mVibrateFlag = vibrateFlag;
			mFlashFlag = flashFlag;
			mRingtoneType = nRingtoneType;
			
			
			set(nIncreasePercent, nMaxPercent);

			// The ringer mode is read after set, which may have switched it to normal. So a device
			// in vibrate mode whose volume was raised above 0 rings here as normal.
			mRingtoneMode = mAudioManager.getRingerMode();
			switch (mRingtoneMode) {
			case AudioManager.RINGER_MODE_SILENT: 
				Log.d(TAG, "play(RINGER_MODE_SILENT)");
				nRet = 1;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.d(TAG, "play(RINGER_MODE_VIBRATE)");
				if (mVibrateFlag == true) {
					setVibrate(true);
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Log.d(TAG, "play(RINGER_MODE_NORMAL)");
				// With a null ringtoneStr, the ringtone from the last play is reused, or the
				// default one picked in the constructor.
				if (ringtoneStr != null) {
					// stop the current ringtone before replacing it
					if (mRingtone != null && mRingtone.isPlaying() == true) 
						mRingtone.stop();
					Uri ringtoneUri = Uri.parse(ringtoneStr);
					mRingtone = RingtoneManager.getRingtone(mContext, ringtoneUri);
				}
				if (mRingtone == null) {
					Log.e(TAG, "play(RINGER_MODE_NORMAL): mRingtone is null");
				} else {
					if (mMelodyFlag == true) {
						mRingtone.play();
					}
				}
				// normal mode also vibrates
				Log.d(TAG, "play(RINGER_MODE_VIBRATE)");
				if (mVibrateFlag == true) {
					setVibrate(true);
				}
				break;
			default:
				Log.d(TAG, "play(nothing)");
				break;
			}
			
			startNotification();
		}
		return nRet;
	}
	
	public int replay() {
		int nRet = 0;
		if (mInitFlag == false) {
			Log.e(TAG, "replay(): not initialized");
			nRet = -1;
		} else if (mPlayFlag == false) {
			Log.e(TAG, "replay(): already stopped");
			nRet = -2;
		} else if (mRingtoneType != RingtoneManager.TYPE_NOTIFICATION) {
			Log.e(TAG, "replay(): invalid ringtype type");
			nRet = -3;
		} else {
			
			// Only what play() started under the ringer mode is replayed.
			if (mMelodyFlag == true && mRingtone != null && mRingtoneMode == AudioManager.RINGER_MODE_NORMAL) {
				mRingtone.stop();
				mRingtone.play();
			}
			// The vibration is cancelled and restarted so that the notification pattern runs once
			// more from its start.
			if (mVibrateFlag == true && mRingtoneMode != AudioManager.RINGER_MODE_SILENT) {
				setVibrate(false);
				setVibrate(true);
			}
		}
		return nRet;
	}
	
	public boolean  stop() {
		boolean bRet = false;
		if (mInitFlag == false) {
			Log.e(TAG, "stop(): not initialized");
		} else if (mPlayFlag == false) {
			Log.e(TAG, "stop(): already stopped");
		} else {

			// This switches on the mode saved by play, not on the current mode, so it undoes
			// exactly the sound and vibration that play started.
			switch (mRingtoneMode) {
			case AudioManager.RINGER_MODE_SILENT: 
				Log.d(TAG, "stop(RINGER_MODE_SILENT)");
				 
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.d(TAG, "stop(RINGER_MODE_VIBRATE)");
				if (mVibrateFlag == true) {
					setVibrate(false);
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Log.d(TAG, "stop(RINGER_MODE_NORMAL)");
				if (mRingtone == null) {
					Log.e(TAG, "stop(RINGER_MODE_NORMAL): mRingtone is null");
				} else {
					if (mMelodyFlag == true) {
						mRingtone.stop();
					}
				}
				// normal mode also vibrates, so cancel it
				Log.d(TAG, "stop(RINGER_MODE_VIBRATE)");
				if (mVibrateFlag == true) {
					setVibrate(false);
				}
				break;
			default:
				Log.e(TAG, "stop(nothing)");
				break;
			}
			
			// stop posts the notification again from mBuilder instead of removing it. Only destroy
			// removes it.
			startNotification();
			
			// restore runs before the flags are cleared, while mRingtoneSaveVolume still holds the
			// volume that set saved.
			restore();
			mPlayFlag = false;
			mIncreasePercent = 0;
			mMelodyFlag = false;
			mVibrateFlag = false;
			mFlashFlag = false;
			bRet = true;
		}
		return bRet;
	}
	
	private void setVibrate(boolean bPlay) {
		if (bPlay == true) {
			if (mRingtoneType == RingtoneManager.TYPE_NOTIFICATION) {
				// Vibrator patterns alternate off and on times in milliseconds. The notification
				// pattern buzzes 200 ms twice and plays once (repeat -1). The other pattern
				// repeats from index 1, giving 3000 ms on and 2000 ms off until cancel.
				long[] pattern = { 0, 200, 50, 200, 50 };
				mVibrator.vibrate(pattern, -1);
			} else {
				long[] pattern = { 0, 3000, 2000 };
				mVibrator.vibrate(pattern, 1);
			}
		} else {
			mVibrator.cancel();
		}
	}
	
	/* 벨소리 현재 볼륨으로 조절 */
	private void set(int nIncreasePercent, int nMaxPercent) {
		int newVolume = 0;
		
		// The current volume is saved on every play, before any change, so restore can put it
		// back.
		mRingtoneSaveVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		if (mRingtoneType == RingtoneManager.TYPE_NOTIFICATION) {
			nIncreasePercent = nMaxPercent;
		}
		// For the notification type, the raise equals nMaxPercent. Otherwise, a raise of 0 leaves
		// the volume and ringer mode untouched.
		if (nIncreasePercent != 0) {
			if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				Log.e(TAG, "set(): Current RingtoneMode is SILENT");
			} else {
				// Example with a maximum of 7, a saved volume of 3, 20% and 80%. newVolume is
				// (int)(1.4+0.5)=1 and the cap is (int)(5.6+0.5)=6. Adding 1 to 3 gives 4, which
				// is under the cap, so the volume is set to 4.
				newVolume = (int) (mRingtoneMaxVolume * (nIncreasePercent/100.0) + 0.5);
				int newMaxVolume = (int) (mRingtoneMaxVolume * (nMaxPercent/100.0) + 0.5);
				// A step that rounds to 0 (5% of 7 gives (int)0.85=0) keeps the saved volume.
				newVolume = newVolume + mRingtoneSaveVolume;
				if (newVolume > newMaxVolume) newVolume = newMaxVolume;
				if (newVolume > mRingtoneMaxVolume) newVolume = mRingtoneMaxVolume;
					
				if (mRingtoneSaveVolume != newVolume) {
				Log.d(TAG, "set(): nIncreasePercent = " + nIncreasePercent + "%" + " mRingtoneSaveVolume = " + mRingtoneSaveVolume + " mRingtoneMaxVolume = " + mRingtoneMaxVolume + " volume = " + newVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING, newVolume, 0);
					// Raising the volume above 0 also forces normal mode so that the ringtone is
					// heard.
					if (newVolume > 0) mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
			}
		}
	}
	
	private void restore() {
		int nCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		if (mRingtoneSaveVolume != nCurVolume) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mRingtoneSaveVolume, 0);
			// Restoring a saved volume of 0 switches the ringer to vibrate mode rather than
			// leaving normal mode at zero volume.
			if (mRingtoneSaveVolume == 0) {
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}
		}
	}
}
