/*
 * Wraps one sensor type. It looks up the default sensor of that type on first use, reports whether
 * any sensor of the type exists, and registers or unregisters a single listener for it.
 * mRegisterListenerFlag pairs the two calls, so a second registration fails until
 * unregisterListener() runs.
 */
package com.lanvivel.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class LanvivelSensor {
	private Context mContext = null;
	private SensorManager mSensorManager = null;
	private int mSensorType = 0;
	private Sensor mSensor = null;
	private boolean mRegisterListenerFlag = false; 						// check useable register and unregister
	private SensorEventListener mListener = null;
	
	public LanvivelSensor(int type) {
		mSensorType = type;
	}
	
	private void internal_initialize(Context context) { 				// lazy initialization
		// Only the first context is kept; contexts passed to later calls are ignored.
		if(mContext == null) {
			mContext = context;
			mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorManager.getDefaultSensor(mSensorType); 	// get one default
		}
	}
	
	public boolean isAvailable(Context context) {
		
		internal_initialize(context);

		boolean bAvalibale = false;
		// Uses the full sensor list for the type rather than mSensor.
		List<Sensor> arSensor = mSensorManager.getSensorList(mSensorType); 
		Log.e("LanvivelSensor", "isAvailable(): type=" + String.valueOf(mSensorType) + ", arSensor.size=" + String.valueOf(arSensor.size())
					+ ", arSensor=" + String.valueOf(arSensor));
		if(arSensor.size() > 0) {
			bAvalibale = true;
		}
		
		return bAvalibale;
	}
	
	public boolean registerListener(Context context, SensorEventListener listener, int sampling_period_us) {
		
		internal_initialize(context);
		
		if(mRegisterListenerFlag) {
			Log.e("LanvivelSensor", "registerListener(): already registered !!");
			return false;
		}
		
		mListener = listener;
		// The flag takes the result, so a failed registration leaves it false and a retry is
		// allowed.
		mRegisterListenerFlag = mSensorManager.registerListener(mListener, mSensor, sampling_period_us);

		return mRegisterListenerFlag;
	}
	
	public void unregisterListener(Context context) {
		
		internal_initialize(context);
		
		if(!mRegisterListenerFlag) {
			Log.e("LanvivelSensor", "unregisterListener(): already unregistered !!");
			return;
		}
		
		mRegisterListenerFlag = false;
		// Called with only a listener, this removes it from every sensor it was registered for.
		mSensorManager.unregisterListener(mListener);
		mListener = null;
	}
}
