/*
 * Plays a looping tone from one resource, either on the ring stream or on the voice-call stream.
 * Each stream has its own SoundPool, and both are loaded lazily by the first play or stop. A play
 * flag lets the load-complete listener start playback when play ran before the sample finished
 * loading. A stream id above 0 marks a tone as playing: play refuses while either id is set, and
 * stop clears both.
 */
package com.lanvivel.library;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.util.Log;

public class LanvivelRingbacktone {
	private SoundPool mSoundPool = null;
	private int mRingbackToneID = 0;
	private int mRingbackToneStreamID = 0;
	private boolean mRingbackTonePlayFlag = false;

	private SoundPool mSoundPool2 = null;
	private int mRingbackToneID2 = 0;
	private int mRingbackToneStreamID2 = 0;
	private boolean mRingbackTonePlayFlag2 = false;
	
	private int mResID = 0;
	private boolean mInitFlag = false;
	private boolean mSpeakerFlag = true;
	
	public LanvivelRingbacktone(int nResID) {
		mResID = nResID; 
	}
	
	/**
	 * mInitFlag makes the pools load only once. The context from the first play or stop call is
	 * the one used for both loads.
	 */
	private void initialize(Context context) {
		if (mInitFlag == false) {
			mInitFlag = true;
			Log.e("LanvivelRingbacktone", "initialize() ...");
			mSoundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
			mRingbackToneID = mSoundPool.load(context, mResID, 1);
			// The load completes asynchronously. The listener only starts the tone if play has set
			// flag 1 and stop has not cleared it since.
			mSoundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					Log.d("LanvivelRingbacktone", "onLoadComplete(): play 1");
					if (mRingbackTonePlayFlag == true) {
						soundPoolPlay(1);
					}
				}
			});

			mSoundPool2 = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
			mRingbackToneID2 = mSoundPool2.load(context, mResID, 1);
			mSoundPool2.setOnLoadCompleteListener(new OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					Log.d("LanvivelRingbacktone", "onLoadComplete(): play 2");
					if (mRingbackTonePlayFlag2 == true) {
						soundPoolPlay(2);
					}
				}
			});
		}
	}
	
	private void soundPoolPlay(int nIDX) {
		switch (nIDX) {
		case 1:
			// The arguments are full volume on both channels, priority 0, loop -1 (repeat until
			// stopped) and normal rate. If the sample is not loaded yet, play returns 0. The
			// stream id then stays 0 and the load listener starts the tone later.
			mRingbackToneStreamID = mSoundPool.play(mRingbackToneID, 1, 1, 0, -1, 1);
			break;
		case 2:
			mRingbackToneStreamID2 = mSoundPool2.play(mRingbackToneID2, 1, 1, 0, -1, 1);
			break;
		default:
			Log.e("LanvivelRingbacktone", "soundPoolPlay(): invalid idx (" + nIDX + ")");
			break;
		}
	}
	
	/*
	 * speakerFlag=true벨 소리 재생, speakerFlag=false통화 연결음 재생 
	 */
	public boolean play(Context context, boolean speakerFlag) {
		boolean bRet = true;
		initialize(context);
		
		// A nonzero id on either pool means an earlier play has not been stopped, so this call
		// returns false and starts nothing.
		if (mRingbackToneStreamID > 0 || mRingbackToneStreamID2 > 0) {
			Log.e("LanvivelRingbacktone", "play(): previous play is not stopped (" + mRingbackToneStreamID + ", " + mRingbackToneStreamID2 + ")");
			bRet = false;
		} else {
			Log.e("LanvivelRingbacktone", "play(): speakerFlag=" + speakerFlag);
			
			mSpeakerFlag = speakerFlag;
			if (mSpeakerFlag == true) {
				mRingbackTonePlayFlag = true;
				soundPoolPlay(1);
			} else {
				mRingbackTonePlayFlag2 = true;
				soundPoolPlay(2);
			}
		}
		return bRet;
	}
	
	public void stop(Context context) {
		initialize(context);
		Log.e("LanvivelRingbacktone", "stop() ...");
		// Cleared even when nothing plays yet, so that a load that completes later starts nothing.
		mRingbackTonePlayFlag = false;
		mRingbackTonePlayFlag2 = false;
		// A stream id of 0 means that pool never started a stream, so there is nothing to stop.
		if (mRingbackToneStreamID > 0) {
			Log.d("LanvivelRingbacktone", "stop(): 1");
			mSoundPool.stop(mRingbackToneStreamID);
			mRingbackToneStreamID = 0;
		}
		if (mRingbackToneStreamID2 > 0) {
			Log.d("LanvivelRingbacktone", "stop(): 2");
			mSoundPool2.stop(mRingbackToneStreamID2);
			mRingbackToneStreamID2 = 0;
		}
	}
}
