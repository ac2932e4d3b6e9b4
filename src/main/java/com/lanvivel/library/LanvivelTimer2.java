/*
 * Runs the same tick loop as LanvivelTimer, but every tick and end event goes to a Handler created
 * in the constructor. That Handler's handleMessage passes each message on to the subclass's
 * processingMessage. Callers subclass this class and drive it with start, pause, resume, reset and
 * stop. The message codes are the ticks 1..count (or always 1 when count <= 0), followed by one of
 * the negative EVENT constants at the end.
 */
package com.lanvivel.library;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/*
 * Like LanvivelTimer, but ticks are delivered to processingMessage() through an internal handler.
 */
public abstract class LanvivelTimer2 {
	private final String TAG = "LanvivelTimer";

	public final int EVENT_TIMER_EXPIRED = -1;
	public final int EVENT_TIMER_STOPPED = -2;
	private Handler mHandler;

	private Thread[] mThread = null;
	private boolean[] mStopFlag = null;
	private boolean[] mPauseFlag = null;
	private int[] mTick = null;

	abstract public void processingMessage(Message msg);

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the object must
	 * be built on a thread that has one; processingMessage then runs on that thread.
	 */
	public LanvivelTimer2() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				processingMessage(msg);
			}
		};

		mThread = new Thread[1];
		mStopFlag = new boolean[1];
		mPauseFlag = new boolean[1];
		mTick = new int[1];
		mThread[0] = null;
		mStopFlag[0] = false;
		mPauseFlag[0] = false;
		mTick[0] = 0;
	}

	public int getTick() {
		return mTick[0];
	}

	/**
	 * Returns false while a thread is still registered. When startNow is false, ticking begins
	 * only after resume().
	 */
	public boolean start(final int millisec, final int count, final boolean startNow) {
		boolean result = false;

		if (mThread[0] != null) {
			Log.e(TAG, "start(): already started");
		} else {
			Log.e(TAG, "start(): startNow=" + startNow);

			mTick[0] = 0;
			mPauseFlag[0] = !startNow;
			mThread[0] = new Thread() {
				public void run() {
					// count 가 0 또는 음수이면 무한히 timer 동작
					try {
						while (!mStopFlag[0]) {
							if (mPauseFlag[0] == false) {
								if (mTick[0] > 0) {
									if (count > 0) {
										mHandler.sendEmptyMessage(mTick[0]);
									} else {
										mHandler.sendEmptyMessage(1);
									}
								}

								mTick[0]++;
							}

							if (count > 0 && mTick[0] > count)
								break;

							Thread.sleep(millisec);
						}
					} catch (InterruptedException e) {
					}

					// The thread counts as stopped when the flag is set, and also when a later
					// start() has already registered a different thread and cleared the flag
					// again.
					if (mStopFlag[0] || mThread[0] != this)
						mHandler.sendEmptyMessage(EVENT_TIMER_STOPPED);
					else
						mHandler.sendEmptyMessage(EVENT_TIMER_EXPIRED);

					// A thread started after stop() keeps its reference.
					if (mThread[0] == this)
						mThread[0] = null;
				}
			};

			mStopFlag[0] = false;
			mThread[0].start();

			result = true;
		}

		return result;
	}

	public boolean restart(final int millisec, final int count, final boolean startNow) {
		mTick[0] = 0;
		return start(millisec, count, startNow);
	}

	/**
	 * Rewinding the tick makes the running loop count up again from 0, which postpones expiry.
	 * Returns false when no thread is registered.
	 */
	public boolean reset() {
		boolean result = false;

		mTick[0] = 0;

		if (mThread[0] == null)
			Log.e(TAG, "reset(): already stopped");
		else
			result = true;

		return result;
	}

	/**
	 * Clearing mThread right away allows an immediate start(). The interrupt breaks the sleep so
	 * that STOPPED is posted without waiting a full period.
	 */
	public boolean stop() {
		boolean result = false;

		if (mThread[0] == null)
			Log.e(TAG, "stop(): already stopped");
		else {
			Log.e(TAG, "stop() ...");
			mStopFlag[0] = true;
			mThread[0].interrupt();
			mThread[0] = null;

			result = true;
		}

		return result;
	}

	public void pause() {
		Log.e(TAG, "pause() ...");
		mPauseFlag[0] = true;
	}

	public void resume() {
		Log.e(TAG, "resume() ...");
		mPauseFlag[0] = false;
	}
}
