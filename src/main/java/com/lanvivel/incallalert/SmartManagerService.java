/*
 * Runs briefly, at most once per UTC day, holding a partial wake lock, and starts
 * SmartManagerActivity once it finds the screen off. checkAndStart records the start time and
 * starts the service. onCreate acquires the lock, listens for screen-off, arms a 30-minute timeout
 * and checks the screen at once. Whichever path fires first stops the service through
 * startFinishOnlyOnce, and onDestroy undoes the receiver registration and releases the lock.
 */
package com.lanvivel.incallalert;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.lanvivel.library.LanvivelWakeLock;

public class SmartManagerService extends Service
{
	private final String TAG = "SmartManagerService";
	private final String ACTION_SCREEN_OFF = Intent.ACTION_SCREEN_OFF;
	/**
	 * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
	 */
	private final int MAX_ALIVE_TIME = 30 * 60 * 1000;
	
	private Context mThis = this;
	private Boolean mFinishFlag = false;
	private LanvivelWakeLock mWakeLock = new LanvivelWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ACTION_SCREEN_OFF))
			{
				Log.e(TAG, "onReceiver(): ACTION_SCREEN_OFF");
				if (L.Sys.isPhoneIdle(mThis))
				{
					Log.e(TAG, "onReceiver(): SCREEN_OFF, so start SmartManagerActivity");
					
					L.Util.startActivity(mThis, SmartManagerActivity.class, null, null, null);
					startFinishOnlyOnce();
				}
			}				
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	static void checkAndStart(Context context)
	{
		long currentTime = System.currentTimeMillis();
		// -1 means no run has been recorded yet, which always allows a run.
		long oldTime = L.Pref.getLong(context, Str.smartServiceLastTime, -1);
		boolean runFlag = true;
		
		// run at most once a day
		if (oldTime != -1)
		{
			// Whole days since the epoch come from integer division of milliseconds by 86,400,000,
			// so the day changes at UTC midnight rather than after 24 hours. Example: a last run
			// at 23:50 UTC and a call at 00:10 UTC the next day give a difference of 1, so the
			// service runs after only 20 minutes.
			long daysCurrent = currentTime / (1000 * 60 * 60 * 24);
			long daysOldTime = oldTime / (1000 * 60 * 60 * 24);
			if ((daysCurrent - daysOldTime) < 1)
				runFlag = false;
		}
		
		if (!runFlag)
		{
			return;
		}
		
		// The time is saved before the service starts, so any later call on the same day returns
		// early.
		L.Pref.putLong(context, Str.smartServiceLastTime, currentTime);
		
		Intent intent = new Intent(context, SmartManagerService.class);
		context.startService(intent);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.e(TAG, "onCreate() ...");
		
		mWakeLock.acquire(mThis);
		registerReceiver(mScreenEventReceiver, new IntentFilter(ACTION_SCREEN_OFF));
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				Log.e(TAG, "onCreate(): postDelayed(): timeout");
				startFinishOnlyOnce();				
			}
		}, MAX_ALIVE_TIME);
		
		if (!L.Sys.isScreenOn(mThis))
		{
			Log.e(TAG, "onCreate(): SCREEN_OFF, so start SmartManagerActivity");
			L.Util.startActivity(mThis, SmartManagerActivity.class, null, null, null);
			startFinishOnlyOnce();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service to
		// resume the wait.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		unregisterReceiver(mScreenEventReceiver);
		mWakeLock.release(mThis);
		
		super.onDestroy();
	}
	
	private void startFinishOnlyOnce()
	{
		// The timeout, the screen-off receiver and the check in onCreate can all call this, and
		// the flag limits stopSelf to a single call.
		if (mFinishFlag == false)
		{
			mFinishFlag = true;
			stopSelf();
		}
	}
};

// the end of this source
