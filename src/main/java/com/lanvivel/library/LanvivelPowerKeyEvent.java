/*
 * Turns screen-off and user-present broadcasts into two callbacks for a subclass. start registers
 * one receiver for both actions. On screen-off, the receiver restarts a LanvivelPostDelayed whose
 * runnable asks LanvivelSys whether the screen is locked. On user-present, it clears the
 * first-lock flag and calls onUnlockScreenEvent. That flag is shared by start, update, the
 * receiver and the runnable. stop relies on the objects that start creates, so it must come after
 * start.
 */
package com.lanvivel.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public abstract class LanvivelPowerKeyEvent {
	final String LTAG = "LanvivelPowerKeyEvent";
	private LanvivelPostDelayed mPostDelayed = null;
	private BroadcastReceiver mScreenEventReceiver = null;
	private Context mContext = null;
	private boolean mFirstScreenLockedFlag = false;
	
	public LanvivelPowerKeyEvent() {
	}
	
	public void start(Context inContext, boolean firstScreenLockedFlag) {
		mContext = inContext;
		mFirstScreenLockedFlag = firstScreenLockedFlag;
		
		mPostDelayed = new LanvivelPostDelayed() {
			@Override
			public Runnable setAction() {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						LanvivelSys sys = new LanvivelSys();
						boolean bLocked = sys.isScreenLocked(mContext);
						// onPowerKeyEvent(true) needs both a locked screen and a clear flag. For
						// example, after start(context, true), every screen-off reports false
						// until user-present or update(false) clears the flag.
						if (bLocked == true && mFirstScreenLockedFlag == false) {
							onPowerKeyEvent(true);
						} else {
							onPowerKeyEvent(false);
						}
					}
				};
				return runnable;
			}
		};

		mScreenEventReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(LTAG, "onReceive(): intent=" + intent);
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					mPostDelayed.restart(1000);
				} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
					mFirstScreenLockedFlag = false;
					onUnlockScreenEvent();
				}
			}
		};

		// The same receiver object is registered under two filters. A single unregisterReceiver in
		// stop removes both registrations.
		mContext.registerReceiver(mScreenEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		mContext.registerReceiver(mScreenEventReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));		
	}
	
	public void update(boolean firstScreenLockedFlag) {
		mFirstScreenLockedFlag = firstScreenLockedFlag;
	}
	
	public void stop() {
		mPostDelayed.cancel();

		mContext.unregisterReceiver(mScreenEventReceiver);		
	}
	
	public abstract void onPowerKeyEvent(boolean bLocked);
	public abstract void onUnlockScreenEvent();
}
