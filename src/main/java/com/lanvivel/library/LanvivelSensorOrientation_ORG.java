/*
 * Forwards device orientation in degrees to an EventListener while it is registered, computed from
 * the accelerometer and magnetometer through a rotation matrix. internal_initialize builds the
 * sensor manager, sensors and SensorEventListener lazily, on the first call that passes a Context,
 * whether that is isAvailable, registerListener or unregisterListener. Each pair of new readings
 * gives one callback and is then discarded. unregisterListener clears the stored Context, so the
 * next call builds everything again.
 */
package com.lanvivel.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class LanvivelSensorOrientation_ORG {
    private String TAG = "SensorOrientation";

    // GLOBALS
    private Context mContext = null;
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer = null;
    private Sensor mMagnetometer = null;
    private boolean mRegisterListenerFlag = false;
    /**
     * Replaced by the constructor argument and passed as the rate to both registerListener calls.
     */
    private int mRateUs = SensorManager.SENSOR_DELAY_UI;
    private SensorEventListener mListener = null;

    private float[] mGravity = null;
    private float[] mGeomagnetic = null;

    /**
     * May be null, in which case readings are computed and then dropped.
     */
    private EventListener mEventListener = null;

    public interface EventListener {
        void onChanged(float azimut, float pitch, float roll);
    }

    /**
     * CONSTRUCTOR
     */
    public LanvivelSensorOrientation_ORG(int rateUs, EventListener eventListener) {
        mRateUs = rateUs;
        mEventListener = eventListener;
    }

    /**
     * internal_initialize
     */
    private void internal_initialize(Context context) {
        // The first Context is kept until unregisterListener(); later calls ignore their context
        // argument.
        if (mContext == null) {
            mContext = context;
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            mListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Gravity :
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        // Kept until the magnetometer also reports, because the matrix needs one
                        // reading from each sensor.
                        mGravity = event.values;
                    }
                    // Magnetometer :
                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        mGeomagnetic = event.values;
                    }
                    if (mGravity != null && mGeomagnetic != null) {
                        float R[] = new float[9];
                        float I[] = new float[9];
                        // When no matrix can be built, the readings stay held and the next event
                        // from either sensor retries with them.
                        boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                        if (success) {
                            float orientation[] = new float[3];
                            // [0] : yaw, rotation around z axis
                            // [1] : pitch, rotation around x axis
                            // [2] : roll, rotation around y axis
                            SensorManager.getOrientation(R, orientation);
                            // getOrientation yields radians, and the listener receives degrees;
                            // for example, 0.5 rad becomes about 28.6.
                            float azimut = (float) Math.toDegrees(orientation[0]);
                            float pitch = (float) Math.toDegrees(orientation[1]);
                            float roll = (float) Math.toDegrees(orientation[2]);

                            if (mEventListener != null) {
                                mEventListener.onChanged(azimut, pitch, roll);
                            }
                            // Clearing both means each callback needs a new reading from each
                            // sensor.
                            mGravity = null;
                            mGeomagnetic = null;
                        }
                    }
                }
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    // do nothing !
                }
            };
        }
    }

    /**
     * isAvailable - true when both an accelerometer and a magnetometer exist
     */
    public boolean isAvailable(Context context) {
        boolean ret = false;
        internal_initialize(context);
        // Counts the sensors of each type rather than checking mAccelerometer and mMagnetometer;
        // the magnetometer list is read only when an accelerometer exists.
        List<Sensor> arAccelerometer = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        Log.e(TAG, "isAvailable(TYPE_ACCELEROMETER): arAccelerometer.size=" + arAccelerometer.size() + ", arAccelerometer=" + arAccelerometer);
        if (arAccelerometer.size() >= 1) {
            List<Sensor> arMagnetometer = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            Log.e(TAG, "isAvailable(TYPE_MAGNETIC_FIELD): arMagnetometer.size=" + arMagnetometer.size() + ", arMagnetometer=" + arMagnetometer);
            if (arMagnetometer.size() >= 1) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * registerListener
     */
    public void registerListener(Context context) {
        internal_initialize(context);
        // A second call while registered only logs, so the listener is never added twice.
        if (mRegisterListenerFlag) {
            Log.e(TAG, "registerListener(): already registered !!");
        } else {
            mRegisterListenerFlag = true;
            // The same listener serves both sensors and tells them apart by event type.
            mSensorManager.registerListener(mListener, mAccelerometer, mRateUs);
            mSensorManager.registerListener(mListener, mMagnetometer, mRateUs);
        }
    }

    /**
     * unregisterListener
     */
    public void unregisterListener(Context context) {
        internal_initialize(context);
        if (!mRegisterListenerFlag) {
            Log.e(TAG, "unregisterListener(): already unregistered !!");
        } else {
            // The Context is cleared only on this branch, so a call while unregistered leaves the
            // current setup in place.
            mRegisterListenerFlag = false;
            mSensorManager.unregisterListener(mListener);
            // The next call initializes again and builds a new listener.
            mContext = null;
        }
    }


}
