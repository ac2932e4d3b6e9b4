/*
 * Streams the device orientation in degrees to a CallBack and flags when one chosen axis reverses
 * its direction of change. The constructor's mode picks the source: 0 reads the orientation sensor
 * directly, and any other value combines low-pass-filtered accelerometer and magnetometer readings
 * through a rotation matrix. Each reading passes through updateOrientation, which writes folded
 * angles into the shared mOrientation array, and then through evaluateDirection, which updates
 * mDirection for the axis chosen by target. initialize() must run before registerListener(), which
 * does nothing while no sensor manager is set, and reset() restarts the direction tracking.
 */
package com.lanvivel.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class LanvivelSensorOrientation2 {

    private final String TAG = "SensorOrientation2";

    // GLOBALS
    private int mMode = 0;
    /**
     * Index into the orientation array checked by evaluateDirection: 0 is azimuth, 1 pitch and 2
     * roll, in the order of the sensor values.
     */
    private int mTarget = 0;
    /**
     * Smallest step in degrees that counts as a reversal; because the field is public, it can be
     * changed while listening.
     */
    public float mThreshold = 0;
    private boolean mRegisterListenerFlag = false;
    /**
     * While true, the next reading only becomes the reference value and reports no change.
     */
    private boolean mFirstEvaluateFlag = true;
    private float mTargetValue = 0;
    /**
     * -1 while the target value falls, +1 while it rises, and 0 until the first step of at least
     * mThreshold.
     */
    private int mDirection = 0;
    /**
     * Both filters are built with 0 and reset by reset(); in the sensor-pair mode, their apply()
     * output is what reaches getRotationMatrix.
     */
    private LanvivelLowPassFilter mAcceleroLowPassFilter = new LanvivelLowPassFilter(0);
    private LanvivelLowPassFilter mMagnetoLowPassFilter = new LanvivelLowPassFilter(0);

    /* for android sensor */
    private SensorManager mSensorManager = null;
    private Sensor mAcceleroMeter = null;
    private Sensor mMagnetoMeter = null;
    private Sensor mOrientaMeter = null;
    private float[] mAcceleroData = null;
    private float[] mMagnetoData = null;
    /**
     * One array is reused for every callback, so a receiver that keeps it sees it overwritten by
     * the next reading.
     */
    private float[] mOrientation = new float[3];

    private SensorEventListener mSensorEventListener = null;
    private CallBack mCallBack = null;

    public interface CallBack {
        void onDataChanged(float[] data, int direction, boolean directionChanged);
    }

    /**
     *  reset -
     */
    public void reset() {
        // The next reading becomes a new reference, and the direction starts again from 0.
        mFirstEvaluateFlag = true;
        mTargetValue = 0;
        mDirection = 0;
        mAcceleroLowPassFilter.reset();
        mMagnetoLowPassFilter.reset();
    }

    /**
     * Returns true when the target value changes its direction by at least mThreshold.
     * A smaller reversal is ignored and the reference value is kept.
     */
    private boolean evaluateDirection(final float[] orientation) {
        boolean ret = false;
        // Trace with mThreshold 5: readings 10, 12, 16 first set the reference to 10; the step of
        // 2 is too small, so 10 is kept; the step of 6 then sets the direction to +1 and returns
        // true.
        float newValue = orientation[mTarget];
        if (mFirstEvaluateFlag) {
            mFirstEvaluateFlag = false;
            mTargetValue = newValue;
            ret = false;
        } else {
            float diffValue = newValue - mTargetValue;
            // Azimuth wraps at north: 359 to 1 is a step of +2, not -358.
            if (mTarget == 0 && Math.abs(diffValue) > 180) {
                diffValue -= Math.signum(diffValue) * 360;
            }
            int newDirection = 0;
            if (diffValue < 0) {
                newDirection = -1;
            } else if (diffValue > 0) {
                newDirection = +1;
            } else {
                // A reading equal to the reference keeps the current direction, so it never counts
                // as a reversal.
                newDirection = mDirection;
            }
            if (newDirection != mDirection) {
                if (Math.abs(diffValue) < mThreshold) {
                    // Returning here skips the reference update below, so small steps against the
                    // direction add up from the old reference until one reaches the threshold.
                    return false;
                }
                ret = true;
                mDirection = newDirection;
            }
            // Steps in the current direction move the reference each time, so a reversal is
            // measured from the latest turning point.
            mTargetValue = newValue;
        }
        return ret;
    }

    /**
     * Folds pitch and roll so that they stay within +/-90 degrees.
     */
    private void updateOrientation(final float[] orientation) {
        // Example: pitch 30, roll 120 gives pitch -30 and roll 60; roll -120 becomes -60.
        mOrientation[0] = orientation[0];
        mOrientation[1] = orientation[1];
        if (Math.abs(orientation[2]) > 90) {
            // When roll is folded, pitch is negated along with it.
            mOrientation[1] = -mOrientation[1];
        }
        mOrientation[2] = orientation[2];
        if (orientation[2] < -90) {
            mOrientation[2] = -(mOrientation[2] + 180);
        }
        if (orientation[2] > 90) {
            mOrientation[2] = 180 - mOrientation[2];
        }
    }

    /**
     *  constructor -
     *
     */
    public LanvivelSensorOrientation2(int mode) {
        mMode = mode;
    }

    /**
     * initialize -
     *
     */
    public void initialize(Context context, int target, float threshold, CallBack callBack) {
        // mCallBack is invoked on every reading without a null check.
        mTarget = target;
        mThreshold = threshold;
        mCallBack = callBack;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (mMode == 0) {
            mOrientaMeter = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent sensorEvent) {
                    if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                        // Copying leaves the event's own values untouched while they are folded.
                        float[] orientation = sensorEvent.values.clone();
                        updateOrientation(orientation);
                        boolean directionChangeFlag = evaluateDirection(mOrientation);
                        mCallBack.onDataChanged(mOrientation, mDirection, directionChangeFlag);
                    }
                }
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    // do nothing !!
                }
            };
        } else {
            mAcceleroMeter = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetoMeter = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent sensorEvent) {
                    if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        // Both arrays keep the latest filtered reading and are never cleared, so
                        // once each sensor has reported, every event from either sensor produces a
                        // callback.
                        mAcceleroData = mAcceleroLowPassFilter.apply(sensorEvent.values);
                    }
                    if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        mMagnetoData = mMagnetoLowPassFilter.apply(sensorEvent.values);
                    }
                    if (mAcceleroData != null && mMagnetoData != null) {
                        float[] R = new float[9];
                        float[] I = new float[9];
                        boolean success = SensorManager.getRotationMatrix(R, I, mAcceleroData, mMagnetoData);
                        if (success) {
                            float orientation[] = new float[3];
                            // [0] : yaw, rotation around z axis
                            // [1] : pitch, rotation around x axis
                            // [2] : roll, rotation around y axis
                            SensorManager.getOrientation(R, orientation);
                            orientation[0] = (float) Math.toDegrees(orientation[0]);
                            // Negative azimuths get 360 added so the range becomes 0 to 360; for
                            // example, -90 becomes 270.
                            if (orientation[0] < 0) {
                                orientation[0] += 360;
                            }
                            orientation[1] = (float) Math.toDegrees(orientation[1]);
                            orientation[2] = (float) Math.toDegrees(orientation[2]);

                            updateOrientation(orientation);
                            boolean directionChangeFlag = evaluateDirection(mOrientation);
                            mCallBack.onDataChanged(mOrientation, mDirection, directionChangeFlag);
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    // do nothing !!
                }
            };
        }
    }

    public void registerListener(Context context) {
        // Skipped when initialize has not set a sensor manager; the flag keeps a second call from
        // registering twice.
        if (mSensorManager != null) {
            if (mRegisterListenerFlag) {
                Log.e(TAG, "registerListener(): already registered !!");
            } else {
                mRegisterListenerFlag = true;
                if (mMode == 0) {
                    // Both modes use SENSOR_DELAY_UI.
                    mSensorManager.registerListener(mSensorEventListener, mOrientaMeter, SensorManager.SENSOR_DELAY_UI);
                } else {
                    mSensorManager.registerListener(mSensorEventListener, mAcceleroMeter, SensorManager.SENSOR_DELAY_UI);
                    mSensorManager.registerListener(mSensorEventListener, mMagnetoMeter, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
    }

    public void unregisterListener(Context context) {
        if (mSensorManager != null) {
            if (!mRegisterListenerFlag) {
                Log.e(TAG, "unregisterListener(): already unregistered !!");
            } else {
                mRegisterListenerFlag = false;
                // Removes the listener from every sensor it was registered for.
                mSensorManager.unregisterListener(mSensorEventListener);
            }
        }
    }


}
