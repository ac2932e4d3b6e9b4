package com.lanvivel.library;

import android.os.Handler;

/**
 * Runs the action of setAction() once, a given time after the latest restart(); cancel() drops it.
 * Built on a Looper thread, whose queue runs the action.
 */
public abstract class LanvivelPostDelayed {
	private Handler mHandler = new Handler();
	private Runnable mRunnable = null;

	public abstract Runnable setAction();

	/**
	 * Drops a pending run and schedules a new one delayMillis from now.
	 */
	public void restart(long delayMillis) {
		cancel();
		mRunnable = setAction();
		mHandler.postDelayed(mRunnable, delayMillis);
	}

	public void cancel() {
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
	}
}
