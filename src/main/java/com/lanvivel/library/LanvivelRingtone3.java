/*
 * Drives one alert at a time. play() records the ringer mode and ring volume, and then, unless the
 * ringer is silent and silence is not ignored, raises the volume, sets the ringer mode to match
 * and starts the melody, vibration and flash. stop() halts those outputs, and restoreVolume()
 * writes both saved values back, so the volume and mode changes made by play() are undone.
 * replay() restarts melody and vibration for a notification-type alert. Notifications go through a
 * foreground service when one is given and through NotificationManager otherwise, and mPlayFlag
 * pairs each play() with one stop().
 */
package com.lanvivel.library;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LanvivelRingtone3 {
	private String LTAG = "DeowaveRingtone3";
	
	private boolean mInitFlag = false;

	private int mNotificationID = 0;
	private Service mService = null;
	private boolean mPlayFlag = false;

	private AudioManager mAudioManager = null;
	private LanvivelVibrate mVibrate = new LanvivelVibrate();
	private LanvivelFlash mFlash = new LanvivelFlash(1,1,1);
	private Ringtone mRingtone = null;
	private int mRingtoneMaxVolume = 0;
	/**
	 * Both values are saved at the start of each play(); setVolume() adds to the volume, and
	 * restoreVolume() writes both back in stop().
	 */
	private int mSavedRingtoneVolume = 0;
	private int mSavedRingerMode = 0;

	private int mIncreasePercent = 0;

	private NotificationCompat.Builder mBuilder = null;
	private NotificationManager mNotificationManager = null;
	private Context mContext = null;
	
	// user select
	private boolean mMelodyFlag = false;
	private boolean mVibrateFlag = false;
	private boolean mFlashFlag = false;
	private int mRingtoneType = 0;
	/**
	 * Set per play(); when true, play(), replay() and stop() act even when the saved ringer mode
	 * is silent.
	 */
	private boolean mIgnoreSilentMode = false;

	public LanvivelRingtone3(Context context, int nID, Service service) {
		Log.e(LTAG, "Constructor() ...");

		mInitFlag = true; 
		mNotificationID = nID;

		mService = service;
		mContext = context;

		// get Context value
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Uri ringToneuri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		mRingtone = RingtoneManager.getRingtone(context, ringToneuri);
		mRingtoneMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public boolean create(NotificationCompat.Builder builder) {
 		if(!mInitFlag) {
			Log.e(LTAG, "create(): not initialized");
			return false;
		}
		
		// Posts at once; play() overwrites mBuilder, so the last builder given decides what later
		// posts and destroy() use.
		mBuilder = builder;
		startNotification();
 		return true; 
	}

	public boolean destroy() {
 		if(!mInitFlag) {
			Log.e(LTAG, "destroy(): not initialized");
			return false;
		}

 		// Stopping first restores volume and ringer mode before the notification is removed.
 		if(mPlayFlag) {
			stop();
		}
 		stopNotification();
 		
 		return true; 								
	}

	/**
	 * A null builder posts nothing on either path.
	 */
	private void startNotification() {
		if(mService != null) {
			Log.e(LTAG, "startNotification(): startForeground(" + String.valueOf(mNotificationID) + ")");
			
			if(mBuilder != null) {
				mService.startForeground(mNotificationID, mBuilder.build());
			}
		}
		else {
			Log.e(LTAG, "startNotification(): startNotify(" + String.valueOf(mNotificationID) + ")");
			
			if(mBuilder != null) {
				mNotificationManager.notify(mNotificationID, mBuilder.build());
			}
		}
	}

	private void stopNotification() {
		if(mService != null) {
			Log.e(LTAG, "stopNotification(): stopForeground(" + String.valueOf(mNotificationID) + ")");

			if(mBuilder != null) {
				mService.stopForeground(true);
			}
		}
		else {
			Log.e(LTAG, "stopNotification(): stopNotify(" + String.valueOf(mNotificationID) + ")");

			if(mBuilder != null) {
				mNotificationManager.cancel(mNotificationID);
			}
		}
	}

	/**
	 * Returns -1 if not initialized, -2 if already playing, and 0 otherwise, silent case included;
	 * mPlayFlag stays set until stop().
	 */
	public int play(int nIncreasePercent, int nMaxPercent, NotificationCompat.Builder builder, String selectedMusicURI, int nRingType, boolean melodyFlag, boolean vibrateFlag, boolean flashFlag, boolean ignoreSilentMode) {
		Log.e(LTAG, "play(): nIncreasePercent=" + String.valueOf(nIncreasePercent) + ", nMaxPercent=" + String.valueOf(nMaxPercent));
		// Stays 0 unless the melody branch runs, and a 0 here makes the vibration branch put the
		// ringer in vibrate mode.
		int volume = 0;

		if(!mInitFlag) {
			Log.e(LTAG, "play(): not initialized");
			return -1;
		}
		
		if(mPlayFlag) {
			Log.e(LTAG, "play(): already play, not stopped");
			return -2;
		}

		mIncreasePercent = nIncreasePercent;
		mBuilder = builder;
		mPlayFlag = true;
		mMelodyFlag = melodyFlag;
		mVibrateFlag = vibrateFlag;
		mFlashFlag = flashFlag;
		mRingtoneType = nRingType;
		mIgnoreSilentMode = ignoreSilentMode;
	
		// Must be read before setVolume(), which adds to the saved volume, and before any
		// setRingerMode() call, so stop() can undo both.
		mSavedRingerMode = mAudioManager.getRingerMode();
		mSavedRingtoneVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		
		if (mSavedRingerMode == AudioManager.RINGER_MODE_SILENT && !mIgnoreSilentMode) {
			// silent mode is respected: nothing to play
		} 
		else {

			if (mMelodyFlag) {
				// Example with ignoreSilentMode true, ringer silent, saved 0, max 7, increase 30%
				// and cap 80%: setVolume() returns 2, the ringer goes to normal and the ringtone
				// plays; stop() later writes back 0 and silent.
				volume = setVolume(nIncreasePercent, nMaxPercent);
				if (volume > 0)
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

				if (selectedMusicURI != null) {
					if (mRingtone != null) {
						if ((mRingtone.isPlaying())) {
							mRingtone.stop();
						}
					}
					// The new ringtone stays in the field for later replay() and play() calls.
					mRingtone = RingtoneManager.getRingtone(mContext, Uri.parse(selectedMusicURI));
				}

				if (mRingtone == null) {
					Log.e(LTAG, "play(RINGER_MODE_NORMAL): mRingtone is null");
				} else {
					mRingtone.play();
				}
			}
			
			if (mVibrateFlag) {
				if (mRingtoneType == RingtoneManager.TYPE_NOTIFICATION)
					mVibrate.start(mContext, mVibrate.TYPE_NOTIFICATION);
				else
					mVibrate.start(mContext, mVibrate.TYPE_RINGTONE);

				// Vibration without melody, or melody at volume 0, leaves the ringer in vibrate
				// mode.
				if(volume == 0)
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}

			if (mFlashFlag) {
				mFlash.start();
			}
		}
		// Posted in every case that passes the guards, the respected silent mode included.
		startNotification();

		return 0;
	}

	public int replay() {
 		if(!mInitFlag) {
			Log.e(LTAG, "replay(): not initialized");
			return -1;
		}
		
		if(!mPlayFlag) {
			Log.e(LTAG, "replay(): already stopped");	
			return -2;
		}

 		if(mRingtoneType!=RingtoneManager.TYPE_NOTIFICATION) {
			Log.e(LTAG, "replay(): invalid ringtype type");	
			return -3;
 		}

		// Uses the mode saved by play(), not the current one, so replay matches what play() did.
		if (mSavedRingerMode == AudioManager.RINGER_MODE_SILENT && !mIgnoreSilentMode) {
			// silent mode is respected, as in play(): nothing to replay
			return 0;
		}
 		
		// Restarts the melody from its beginning; the flash is not touched and keeps running.
		if(mMelodyFlag && mRingtone != null) {
			mRingtone.stop();
			mRingtone.play();
		}
		
		if(mVibrateFlag) {
			mVibrate.stop(mContext);
			// Only notification-type alerts reach here, so TYPE_NOTIFICATION is always passed.
			mVibrate.start(mContext,mVibrate.TYPE_NOTIFICATION);
		}
 		
		return 0;
 	}

	public boolean stop() {
 		if(!mInitFlag) {
			Log.e(LTAG, "stop(): not initialized");
			return false;
		}
		
		if(!mPlayFlag) {
			Log.e(LTAG, "stop(): already stopped");	
			return false;
		}
		
		if (mSavedRingerMode == AudioManager.RINGER_MODE_SILENT && !mIgnoreSilentMode) {
			// nothing was played in silent mode
		} else {
			
 			if(mMelodyFlag) {
 				if(mRingtone == null) {
	 				Log.e(LTAG, "stop(RINGER_MODE_NORMAL): mRingtone is null");
				} else {
					mRingtone.stop();
				}
 			}
 			
 			if(mVibrateFlag) {
 				mVibrate.stop(mContext);
 			}
 	
			if(mFlashFlag) {
				mFlash.stop(); 					
			}

			// Volume and ringer mode are put back whatever the flags: play() may change either.
			restoreVolume();
		}
		
		// Reposts the notification. mBuilder is kept so that destroy() can remove it.
		startNotification();

		// The user flags and ringtone are left as they are; the next play() overwrites them.
		mPlayFlag = false;

		return true;
	}

	/**
	 * Same arithmetic as LanvivelRingtone2.set(), but it returns the resulting volume and leaves
	 * the ringer mode alone. A percent of 0 returns the current stream volume unchanged.
	 */
	private int setVolume(int IncreasePercent, int nMaxPercent) {

		// Notification-type alerts use nMaxPercent as the step, so saved plus step reaches or
		// passes the cap and the cap is set.
		int recvPercent = IncreasePercent;
		if(mRingtoneType==RingtoneManager.TYPE_NOTIFICATION) {
			recvPercent = nMaxPercent;
		}

		if(recvPercent==0) {													// don't change if recvPercent==0
			return mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		}

		double dbPercent = recvPercent/100.0;
		int volume = (int)(mRingtoneMaxVolume*dbPercent+0.5);
		
		double dbMaxPercent = nMaxPercent/100.0;
		int MaxVolume = (int)(mRingtoneMaxVolume*dbMaxPercent+0.5);

		volume = mSavedRingtoneVolume+volume;									// increase from the saved volume

		if(volume>MaxVolume) {
			volume = MaxVolume;
		}

		if(volume>mRingtoneMaxVolume) {											// Check Overflow 
			volume = mRingtoneMaxVolume;
		}
	
		// Writes the stream only on a change, but returns the volume either way so play() can
		// choose the ringer mode.
		if(mSavedRingtoneVolume != volume ) {
			Log.d(LTAG, "set(): nIncreasePercent = " + String.valueOf(recvPercent) +  "% "
					+ "mSavedRingtoneVolume = " + String.valueOf(mSavedRingtoneVolume)
					+ " mRingtoneMaxVolume = " + String.valueOf(mRingtoneMaxVolume)
					+ " volume = " + String.valueOf(volume));
			
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
		}
		return volume;
	}

	private void restoreVolume() {
		if (mSavedRingtoneVolume != mAudioManager.getStreamVolume(AudioManager.STREAM_RING)) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mSavedRingtoneVolume, 0);
		}
		// Puts back the mode that play() may have changed through setRingerMode().
		if (mSavedRingerMode != mAudioManager.getRingerMode()) {
			mAudioManager.setRingerMode(mSavedRingerMode);
		}

	}

}
