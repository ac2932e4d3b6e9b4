/*
 * Takes a one-shot device orientation reading from the accelerometer and magnetometer and hands it
 * to a subclass through onChanged. start() registers both sensors and posts a timer on mInQueue.
 * The listener counts each reading that yields a rotation matrix, and once the timer has armed
 * mTimeoutFlag the next such reading is reported in degrees and stop() unregisters the listener.
 * If the timer fires with no sensors, a non-positive delay or no successful reading,
 * onChanged(false, 0, 0, 0) is reported instead. The sensor manager, sensors and listener are
 * built once, on the first call that passes a Context.
 */
package com.lanvivel.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import java.util.List;

public abstract class LanvivelSensorOrientation {
    private String LTAG = "SensorOrientation";

    // GLOBALS
    private Context mContext = null;
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer = null;
    private Sensor mMagnetometer = null;
    private boolean mRegisterListenerFlag = false;
    /**
     * Passed as samplingPeriodUs to registerListener; 0 to 3 are read as the SENSOR_DELAY_*
     * constants.
     */
    private int mRateUs = SensorManager.SENSOR_DELAY_UI;
    private SensorEventListener mListener = null;
    private float[] mGravity = null;
    private float[] mGeomagnetic = null;
    private boolean mIsAvaliable = false;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this object, and the timer in start() runs on that thread.
     */
    private Handler mInQueue = new Handler();
    /**
     * Set by the timer in start() and read by the listener; a successful reading is reported only
     * while it is true, and that report ends the measurement.
     */
    private boolean mTimeoutFlag = false;
    /**
     * Counts readings that produced a rotation matrix since the last start(); the timer treats
     * zero as a failed measurement.
     */
    private int mSensorCount = 0;

    /**
     * CONSTRUCTOR
     */
    public LanvivelSensorOrientation(int rateUs) {
        mRateUs = rateUs;
    }

    /**
     * checkAvailable - true when both an accelerometer and a magnetometer exist
     */
    private boolean checkAvailable(Context context, SensorManager sensorManager) {
        boolean ret = false;
        List<Sensor> arAccelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        Log.e(LTAG, "isAvailable(TYPE_ACCELEROMETER): arAccelerometer.size=" + arAccelerometer.size() + ", arAccelerometer=" + arAccelerometer);
        if (arAccelerometer.size() >= 1) {
            List<Sensor> arMagnetometer = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            Log.e(LTAG, "isAvailable(TYPE_MAGNETIC_FIELD): arMagnetometer.size=" + arMagnetometer.size() + ", arMagnetometer=" + arMagnetometer);
            if (arMagnetometer.size() >= 1) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * internal_initialize
     */
    private void internal_initialize(final Context context) {
        // Runs only once per instance because mContext is never cleared, so later calls keep the
        // first Context's sensor manager and listener, and the listener's stop(context) uses that
        // first Context.
        if (mContext == null) {
            mContext = context;
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            mIsAvaliable = checkAvailable(context, mSensorManager);
            mListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Gravity :
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        // The reading is held until the other sensor also delivers one, since
                        // getRotationMatrix needs both.
                        mGravity = event.values;
                    }
                    // Magnetometer :
                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        mGeomagnetic = event.values;
                    }
                    if (mGravity != null && mGeomagnetic != null) {
                        float R[] = new float[9];
                        float I[] = new float[9];
                        // When getRotationMatrix returns false, the readings are neither counted
                        // nor cleared, so the next event from either sensor retries with them.
                        boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                        if (success) {
                            mSensorCount++;
                            float orientation[] = new float[3];
                            // [0] : yaw, rotation around z axis
                            // [1] : pitch, rotation around x axis
                            // [2] : roll, rotation around y axis
                            SensorManager.getOrientation(R, orientation);
                            final float azimut = (float) Math.toDegrees(orientation[0]);
                            final float pitch = (float) Math.toDegrees(orientation[1]);
                            final float roll = (float) Math.toDegrees(orientation[2]);
                            Log.d(LTAG, "onSensorChanged: , mTimeoutFlag=" + mTimeoutFlag + ", " + String.format("azimut=%f,  pitch=%f, roll=%f", azimut, pitch, roll));
                            // Example: with delayTime 1000, readings in the first second only
                            // raise mSensorCount, and the first successful reading after that is
                            // reported and ends the measurement.
                            if (mTimeoutFlag) {
                                onChanged(true, azimut, pitch, roll);
                                stop(context);
                            }
                            // Clearing both forces a new reading from each sensor before the next
                            // matrix is computed, so a new sample is never paired with an old one.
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
     * isAvailable
     */
    public boolean isAvailable(Context context) {
        internal_initialize(context);
        return mIsAvaliable;
    }


    /**
     * start - registers the sensors and reports the orientation once delayTime has elapsed
     */
    public void start(final Context context, final long delayTime) {
        internal_initialize(context);
        // A second start() while registered is ignored and leaves the running timer as it is.
        if (mRegisterListenerFlag) {
            Log.e(LTAG, "start(): already registered !!");
        } else {
            mRegisterListenerFlag = true;
            Log.d(LTAG, "start() ...");
            // Each start() is a fresh measurement: nothing of the last one is reported.
            mTimeoutFlag = false;
            mSensorCount = 0;
            // The delay is in milliseconds, and stop() removes this runnable, so stopping before
            // it runs means onChanged is never called.
            mInQueue.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: delayTime 0 fails this check, so onChanged(false, 0, 0, 0) is
                    // reported as soon as the queue runs the runnable.
                    if (mIsAvaliable && delayTime > 0 && mSensorCount > 0) {
                        mTimeoutFlag = true;
                    } else {
                        onChanged(false, 0, 0, 0);
                    }
                }
            }, delayTime);

            // Without both sensor types nothing is registered, and the only report comes from the
            // timer, which then always reports a failure.
            if (mIsAvaliable) {
                mSensorManager.registerListener(mListener, mAccelerometer, mRateUs);
                mSensorManager.registerListener(mListener, mMagnetometer, mRateUs);
            }
        }
    }

    /**
     * stop
     */
    public void stop(Context context) {
        internal_initialize(context);
        if (!mRegisterListenerFlag) {
            Log.e(LTAG, "stop(): already unregistered !!");
        } else {
            mRegisterListenerFlag = false;
            Log.d(LTAG, "stop() ...");
            // Cancels the pending timer along with anything else posted to mInQueue.
            mInQueue.removeCallbacksAndMessages(null);

            if (mIsAvaliable) {
                // Removes the listener from both sensors in one call.
                mSensorManager.unregisterListener(mListener);
            }
        }
    }

    /**
     * onChanged
     *  azimut 方向角
     *  pitch 俯仰角
     *  roll 横滚角
     *
     * @param success false when no orientation could be measured
     * @param azimut
     * @param pitch
     * @param roll
     */
    public abstract void onChanged(boolean success, float azimut, float pitch, float roll);


}
