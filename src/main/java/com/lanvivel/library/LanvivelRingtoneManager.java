/*
 * Plays one ringtone on the ring stream at a chosen share of the stream maximum, and can put the
 * earlier ring volume back when it stops. Every public method builds the AudioManager, default
 * ringtone and maximum volume first if they are missing, so the no-argument constructor works once
 * a context is passed. mRingtoneSaveVolume holds -1 while nothing is saved.
 */
package com.lanvivel.library;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class LanvivelRingtoneManager {
	private AudioManager mAudioManager = null;
	private Ringtone mRingtone = null;
	private int mRingtoneMaxVolume = 0;
	private int mRingtoneSaveVolume = -1;
	private boolean mPlayFlag = false;

	public LanvivelRingtoneManager() {
	}

	public LanvivelRingtoneManager(Context context) {
		internal_initialize(context);
	}

	void internal_initialize(Context context) {
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		Uri ringToneuri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		mRingtone = RingtoneManager.getRingtone(context, ringToneuri);
		mRingtoneMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING);
	}

	/**
	 * Returns -1 while already playing, else 0, even when no ringtone could be loaded.
	 */
	public int play(Context context, int volumePercentage,
			String newRingtoneUriString) {
		if (mAudioManager == null) {
			internal_initialize(context);
		}

		// Check already ringtone manager is playing 
		if (mPlayFlag) {
			// already playing
			return -1;
		}

		mPlayFlag = true;

		// Saved before setVolume(), so the volume from before play is the one restored.
		saveRingtoneVolume();

		// if parameter is 0, don't set ringtone volume
		if (volumePercentage > 0) {
			setVolume(context, volumePercentage);
		}

		if (newRingtoneUriString != null) {
			mRingtone = RingtoneManager.getRingtone(context,
					Uri.parse(newRingtoneUriString));
		}

		// check ringtone pointer
		if (mRingtone != null) {
			mRingtone.play();
		}

		return 0;
	}

	public int stop(Context context, boolean restoreRingtoneVolumeFlag) {

		if (mAudioManager == null) {
			internal_initialize(context);
		}

		// Check already ringtone manager is playing 
		if (!mPlayFlag) {
			return -1;
		}
		mPlayFlag = false;

		// check ringtone pointer
		if (mRingtone != null) {
			mRingtone.stop();
		}

		if (restoreRingtoneVolumeFlag) {
			restoreRingtoneVolume();
		}

		return 0;
	}

	/**
	 * Sets an absolute share of the maximum, not an increase: max 7 and 50% give (int)(3.5+0.5)=4.
	 * It does not save the volume first.
	 */
	public int setVolume(Context context, int volumePercentage) {

		if (mAudioManager == null) {
			internal_initialize(context);
		}

		double dbPercent = volumePercentage / 100.0;
		int volume = (int) (mRingtoneMaxVolume * dbPercent + 0.5);
		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);

		return volume;
	}

	public boolean isPlaying(Context context) {

		if (mAudioManager == null) {
			internal_initialize(context);
		}

		// Reports the flag, so it stays true after a ringtone ends on its own, until stop() is
		// called.
		return mPlayFlag;
	}

	private void saveRingtoneVolume() {
		// Save Ringtone Volume
		if (mRingtoneSaveVolume == -1) {
			mRingtoneSaveVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_RING);
		}
	}

	private void restoreRingtoneVolume()

	{
		// Restore Ringtone Volume
		if (mRingtoneSaveVolume != -1) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
					mRingtoneSaveVolume, 0);
			mRingtoneSaveVolume = -1;
		}
	}
}
