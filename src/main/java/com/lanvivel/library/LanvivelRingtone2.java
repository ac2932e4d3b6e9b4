/*
 * Drives one alert at a time. play() raises the ring-stream volume, then starts the melody,
 * vibration and flash that the ringer mode allows. It also posts a notification, either as a
 * foreground service or through NotificationManager. stop() halts what play() started, reposts the
 * notification and puts the saved volume back, and replay() restarts a notification-type alert
 * while it plays. mPlayFlag pairs each play() with one stop(), and mRingtoneMode, read in play(),
 * tells stop() and replay() what is running.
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

public class LanvivelRingtone2 {
	private String TAG = "DeowaveRingtone2";
	
	private boolean mInitFlag = false;

	private int mNotificationID = 0;
	/**
	 * When non-null, notifications go through startForeground/stopForeground on this service; when
	 * null, through NotificationManager with mNotificationID.
	 */
	private Service mService = null;
	private boolean mPlayFlag = false;

	private AudioManager mAudioManager = null;
	private LanvivelVibrate mVibrate = new LanvivelVibrate();
	private LanvivelFlash mFlash = new LanvivelFlash(1,1,1);
	/**
	 * Starts as the default ringtone; a non-null URI given to play() in normal mode replaces it,
	 * and the replacement is kept for later calls.
	 */
	private Ringtone mRingtone = null;
	private int mRingtoneMaxVolume = 0;
	/**
	 * Ring volume read by set() at the start of each play(); restore() writes it back in stop().
	 */
	private int mRingtoneSaveVolume = 0;
	/**
	 * Ringer mode read in play() after set(), so it reflects any switch to normal that set() made;
	 * stop() and replay() branch on it.
	 */
	private int mRingtoneMode = 0;

	private int mIncreasePercent = 0;

	private NotificationCompat.Builder mBuilder = null;
	private NotificationManager mNotificationManager = null;
	private Context mContext = null;
	
	// user select
	private boolean mMelodyFlag = false;
	private boolean mVibrateFlag = false;
	private boolean mFlashFlag = false;
	private int mRingtoneType = 0;


	public LanvivelRingtone2(Context context, int nID, Service service) {
		Log.e(TAG, "Constructor() ...");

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

	/**
	 * Posts the notification before any play(); play() overwrites mBuilder, so the builder passed
	 * last decides what is posted and whether stopNotification() acts.
	 */
	public boolean create(NotificationCompat.Builder builder) {
 		if(!mInitFlag) {
			Log.e(TAG, "create(): not initialized");
			return false;
		}
		
		mBuilder = builder;
		startNotification();
 		return true; 
	}

	public boolean destroy() {
 		if(!mInitFlag) {
			Log.e(TAG, "destroy(): not initialized");
			return false;
		}

 		// Stopping first halts sound, vibration and flash and restores the volume before the
 		// notification is removed.
 		if(mPlayFlag) {
			stop();
		}
 		stopNotification();
 		
 		return true; 								
	}

	/**
	 * With a null builder nothing is posted on either path, though the log line still appears.
	 */
	private void startNotification() {
		if(mService != null) {
			Log.e(TAG, "startNotification(): startForeground(" + String.valueOf(mNotificationID) + ")");
			
			if(mBuilder != null) {
				mService.startForeground(mNotificationID, mBuilder.build());
			}
		}
		else {
			Log.e(TAG, "startNotification(): startNotify(" + String.valueOf(mNotificationID) + ")");
			
			if(mBuilder != null) {
				mNotificationManager.notify(mNotificationID, mBuilder.build());
			}
		}
	}

	private void stopNotification() {
		if(mService != null) {
			Log.e(TAG, "stopNotification(): stopForeground(" + String.valueOf(mNotificationID) + ")");

			if(mBuilder != null) {
				// Passing true also removes the notification shown by startForeground.
				mService.stopForeground(true);
			}
		}
		else {
			Log.e(TAG, "stopNotification(): stopNotify(" + String.valueOf(mNotificationID) + ")");

			if(mBuilder != null) {
				mNotificationManager.cancel(mNotificationID);
			}
		}
	}

	/**
	 * Returns -1 if not initialized, -2 if already playing, 1 in silent mode and 0 otherwise;
	 * every path past the guards leaves mPlayFlag set, so each needs a matching stop().
	 */
	public int play(int nIncreasePercent, int nMaxPercent, NotificationCompat.Builder builder, String selcMusicURI, int nRingType, boolean melodyFlag, boolean vibrateFlag, boolean flashFlag) {
		Log.e(TAG, "play(): nIncreasePercent=" + nIncreasePercent);
		
		if(!mInitFlag) {
			Log.e(TAG, "play(): not initialized");
			return -1;
		}
		
		if(mPlayFlag) {
			Log.e(TAG, "play(): already play, not stopped");	
			return -2;
		}

		mIncreasePercent = nIncreasePercent;
		mBuilder = builder;
		mPlayFlag = true;
		mMelodyFlag = melodyFlag;
		mVibrateFlag = vibrateFlag;
		mFlashFlag = flashFlag;
		// mRingtoneType must be set before set() runs, because set() picks its percent by it.
		mRingtoneType = nRingType;
		
		set(nIncreasePercent, nMaxPercent);
			
	 	// Read after set() on purpose. With the ringer in vibrate mode, volume 0, max 7, increase
	 	// 30% and cap 80%, set() raises the volume to 2 and switches to normal, so the melody
	 	// branch below runs.
	 	mRingtoneMode = mAudioManager.getRingerMode();
	 	switch(mRingtoneMode) {
	 		case AudioManager.RINGER_MODE_SILENT:
				Log.d(TAG, "play(RINGER_MODE_SILENT)");
				startNotification();
	 			
	 			// Silent mode starts nothing but the notification; stop() will only repost it and
	 			// restore the volume.
	 			return 1;
	 		case AudioManager.RINGER_MODE_VIBRATE:
				Log.d(TAG, "play(RINGER_MODE_VIBRATE)");

				if(mVibrateFlag) {
	 				if(mRingtoneType==RingtoneManager.TYPE_NOTIFICATION)
	 					mVibrate.start(mContext,mVibrate.TYPE_NOTIFICATION);
	 				else
	 					mVibrate.start(mContext,mVibrate.TYPE_RINGTONE);
				}
			
				if(mFlashFlag) {
					mFlash.start();
				}
				break;

 			case AudioManager.RINGER_MODE_NORMAL:
				Log.d(TAG, "play(RINGER_MODE_NORMAL)");

				// The current ringtone is stopped before the field is pointed at the new one.
				if(selcMusicURI !=null) {
					if(mRingtone != null) {
						if((mRingtone.isPlaying() == true)) {
								mRingtone.stop();
						}
					}
	
					mRingtone = RingtoneManager.getRingtone(mContext, Uri.parse(selcMusicURI));
				}			
	 		
	 			if(mMelodyFlag) {
 					if(mRingtone == null) {
	 				   	Log.e(TAG, "play(RINGER_MODE_NORMAL): mRingtone is null");
 					}
 					else {
 						mRingtone.play();
 					}
				}

				// normal mode also vibrates and flashes
				Log.d(TAG, "play(RINGER_MODE_VIBRATE)");

				if(mVibrateFlag) {
	 				if(mRingtoneType==RingtoneManager.TYPE_NOTIFICATION)
	 					mVibrate.start(mContext,mVibrate.TYPE_NOTIFICATION);
	 				else
	 					mVibrate.start(mContext,mVibrate.TYPE_RINGTONE);
				}
			
				if(mFlashFlag) {
					mFlash.start();
				}
	 			break;
	 		// Any other mode starts nothing but still posts the notification and returns 0.
	 		default:
				Log.d(TAG, "play(nothing)");
	 			break;
	 	}

		startNotification();

		return 0;
	}
	
	/**
	 * Only a notification can restart. Melody and triple vibration start over from the beginning.
	 */
	public int replay() {
 		if(!mInitFlag) {
			Log.e(TAG, "replay(): not initialized");
			return -1;
		}
		
		if(!mPlayFlag) {
			Log.e(TAG, "replay(): already stopped");	
			return -2;
		}

 		if(mRingtoneType!=RingtoneManager.TYPE_NOTIFICATION) {
			Log.e(TAG, "replay(): invalid ringtype type");	
			return -3;
 		}
 		
		// Only what play() started under the ringer mode is replayed.
		if(mMelodyFlag && mRingtone != null && mRingtoneMode==AudioManager.RINGER_MODE_NORMAL) {
			mRingtone.stop();
			mRingtone.play();
		}
		
		if(mVibrateFlag && mRingtoneMode!=AudioManager.RINGER_MODE_SILENT) {
			mVibrate.stop(mContext);
			mVibrate.start(mContext,mVibrate.TYPE_NOTIFICATION);
		}
 		
		return 0;
 	}

	public boolean stop() {
 		if(!mInitFlag) {
			Log.e(TAG, "stop(): not initialized");
			return false;
		}
		
		if(!mPlayFlag) {
			Log.e(TAG, "stop(): already stopped");	
			return false;
		}
		
	 	// Branches on the mode saved by play(), not the current one, so the outputs that play()
	 	// started are the ones stopped, even if the user changed the mode meanwhile.
	 	switch(mRingtoneMode) {
	 		case AudioManager.RINGER_MODE_SILENT:
				Log.d(TAG, "stop(RINGER_MODE_SILENT)");
	 			break;
				
	 		case AudioManager.RINGER_MODE_VIBRATE:
				Log.d(TAG, "stop(RINGER_MODE_VIBRATE)");
 				
 				if(mVibrateFlag) {
 					mVibrate.stop(mContext);
 				}
 		
				if(mFlashFlag) {
 					mFlash.stop(); 					
				}
	 			break;

	 		case AudioManager.RINGER_MODE_NORMAL:
				Log.d(TAG, "stop(RINGER_MODE_NORMAL)");
 				
	 			if(mMelodyFlag) {
 					if(mRingtone == null) {
	 				   	Log.e(TAG, "stop(RINGER_MODE_NORMAL): mRingtone is null");
 					}
 					else {
 						mRingtone.stop();
 					}
 				}

				Log.d(TAG, "stop(RINGER_MODE_VIBRATE)");
	 			
 				if(mVibrateFlag) {
 					mVibrate.stop(mContext);
 				}
 		
				if(mFlashFlag) {
 					mFlash.stop(); 					
				}
	 			break;

	 		default:
				Log.e(TAG, "stop(nothing)");
	 			break;
	 	}
	 	
		// Reposts the notification from play(); mBuilder is kept so that destroy() can remove it.
		startNotification();

	 	// Runs after the outputs stop, so the volume changes back only once nothing is sounding.
	 	restore();

	 	// Clearing the flag lets the next play() proceed; mRingtoneType and mRingtone are kept.
	 	mPlayFlag = false; 

	 	//intial user select
		mIncreasePercent = 0;
		mMelodyFlag = false;
		mVibrateFlag = false;
		mFlashFlag = false;

		return true; 								
	}

	/**
	 * Saves the ring volume, then raises it by a percent of the stream maximum, capped at
	 * nMaxPercent and at the maximum. Example: max 7, saved 2, increase 30%, max 80%. The step is
	 * (int)(2.1+0.5)=2, giving 4, and the cap is (int)(5.6+0.5)=6, so 4 is set. A notification steps
	 * by nMaxPercent, so it lands on the cap.
	 */
	private void set(int nIncreasePercent, int nMaxPercent) {

		// Saved before either early return, so restore() always compares against the volume from
		// this play().
		mRingtoneSaveVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);		 
		
		int recvPercent = nIncreasePercent;
		if(mRingtoneType==RingtoneManager.TYPE_NOTIFICATION)
			recvPercent = nMaxPercent;
		else
		    recvPercent = nIncreasePercent;
 		
		if(recvPercent==0) 														// don't change if recvPercent==0 
			return;
	
	 	// Reads the current mode, not mRingtoneMode, which play() sets only after this method
	 	// returns.
	 	if(mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT) {
			Log.e(TAG, "set(): Current RingtoneMode is SILENT");
			return;
		}

		double dbPercent = recvPercent/100.0;
		int volume = (int)(mRingtoneMaxVolume*dbPercent+0.5);
		
		double dbMaxPercent = nMaxPercent/100.0;
		int MaxVolume = (int)(mRingtoneMaxVolume*dbMaxPercent+0.5);

		volume = mRingtoneSaveVolume+volume;									// increase from the saved volume

		// The cap can also lower the volume: with saved 7, max 7 and cap 80%, the cap is 6, so 6
		// is set.
		if(volume>MaxVolume) {
			volume = MaxVolume;
		}

		if(volume>mRingtoneMaxVolume) {											// Check Overflow 
			volume = mRingtoneMaxVolume;
		}
	
		if(mRingtoneSaveVolume != volume ) {
			Log.d(TAG, "set(): nIncreasePercent = " + String.valueOf(recvPercent) +  "% "  
					+ "mRingtoneSaveVolume = " + String.valueOf(mRingtoneSaveVolume)
					+ " mRingtoneMaxVolume = " + String.valueOf(mRingtoneMaxVolume)
					+ " volume = " + String.valueOf(volume));
			
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);

			// Switching to normal makes play() take its normal-mode branch.
			if(volume > 0)
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	private void restore() {
		
		// If the volume was changed during play, it is still reset to the saved value.
		if(mRingtoneSaveVolume != mAudioManager.getStreamVolume(AudioManager.STREAM_RING)) { 
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mRingtoneSaveVolume, 0);
				
			// A saved volume of 0 leaves the ringer in vibrate mode, whatever mode it was in
			// before play().
			if(mRingtoneSaveVolume == 0) 															// if save Ringtone Volume is 0 ?
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}
	}
}
