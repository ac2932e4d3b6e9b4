/*
 * Exercises the orientation and single-sensor helpers by feeding them readings through
 * Robolectric's ShadowSensorManager. setUp creates accelerometer and magnetometer shadows but adds
 * neither, so each test decides whether the manager reports them, usually through addBoth. send
 * and tilt push events to the listeners registered at that moment, and each callback appends what
 * it receives to a list checked at the end, so the order of sends is the order asserted.
 */
package com.lanvivel.library;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orientation and sensor helpers, fed by Robolectric's sensor shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    private android.app.Application app;
    /**
     * Shadow of the application's SensorManager: addSensor makes a sensor type available to the
     * helpers, and sendSensorEventToListeners is how readings reach them.
     */
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void addBoth() {
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
    }

    /**
     * The event is handed to the registered listeners within this call, so callbacks have already
     * run when send returns and the lists can be checked at once.
     */
    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** A phone lying with its screen tilted sideways by about roll degrees. */
    private void tilt(double roll) {
        // Splits 9.8 m/s² of gravity between x and z: 30 degrees gives x = -4.9 and z ≈ 8.49, and
        // 0 gives x = 0 and z = 9.8. The minus sign on x makes a positive argument come back as a
        // positive roll, as the assertions expect.
        double r = Math.toRadians(roll);
        send(accelerometer, (float) (-9.8 * Math.sin(r)), 0f, (float) (9.8 * Math.cos(r)));
    }

    @Test
    public void orientationReportsFailureWithoutSensorsAndOneReadingAfterTheDelay() {
        // success is stored as 1 or 0 ahead of pitch and roll, so one float array holds a whole
        // callback for assertArrayEquals.
        final List<float[]> readings = new ArrayList<>();
        LanvivelSensorOrientation orientation = new LanvivelSensorOrientation(SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onChanged(boolean success, float azimut, float pitch, float roll) {
                readings.add(new float[] { success ? 1 : 0, pitch, roll });
            }
        };
        assertFalse(orientation.isAvailable(app));
        orientation.start(app, 500);
        // Advancing the main looper by exactly the 500 ms given to start yields the first report,
        // which without sensors is a failure with pitch and roll 0.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertArrayEquals(new float[] { 0, 0, 0 }, readings.get(0), 0f);
    }

    @Test
    public void orientation2ReportsADirectionChangeOnlyPastTheThreshold() {
        addBoth();
        final List<String> changes = new ArrayList<>();
        LanvivelSensorOrientation2 orientation = new LanvivelSensorOrientation2(1);
        orientation.initialize(app, 2, 5f, new LanvivelSensorOrientation2.CallBack() {
            @Override
            public void onDataChanged(float[] data, int direction, boolean directionChanged) {
                changes.add(Math.round(data[2]) + ":" + direction + ":" + directionChanged);
            }
        });
        orientation.registerListener(app);
        send(magnetometer, 0f, 20f, -40f);
        tilt(0);
        // With a 5-degree threshold, the step from 0 to -17 sets direction -1 and the jump to 17
        // sets 1, each flagged. The 2-degree drop to 15 keeps direction 1 unflagged, while falling
        // on to 10 turns it to -1 and flags it.
        tilt(-17);
        tilt(17);
        tilt(15);
        tilt(10);
        assertEquals(List.of("0:0:false", "-17:-1:true", "17:1:true", "15:1:false", "10:-1:true"), changes);

        orientation.unregisterListener(app);
        tilt(0);
        assertEquals(5, changes.size());
        // After reset and a new registration, the first reading comes back as direction 0 and
        // unflagged, as the very first one did, though the last roll reported was 10.
        orientation.reset();
        orientation.registerListener(app);
        tilt(0);
        assertEquals("0:0:false", changes.get(5));
    }

    @Test
    public void orientation2FoldsAnUpsideDownReadingAndTurnsAcrossNorth() {
        Sensor orientationSensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientationSensor);
        final List<String> changes = new ArrayList<>();
        LanvivelSensorOrientation2 orientation = new LanvivelSensorOrientation2(0);
        orientation.initialize(app, 0, 5f, new LanvivelSensorOrientation2.CallBack() {
            @Override
            public void onDataChanged(float[] data, int direction, boolean directionChanged) {
                changes.add(Math.round(data[0]) + "," + Math.round(data[1]) + "," + Math.round(data[2]) + ":" + direction + ":" + directionChanged);
            }
        });
        orientation.registerListener(app);
        send(orientationSensor, 350f, 0f, 0f);
        send(orientationSensor, 359f, 0f, 0f);
        // Azimuth going from 359 to 1 is not taken as a 358-degree fall, so direction stays 1,
        // unflagged. Pitch 30 and roll 120 come back as -30 and 60: the roll folded to 180 minus
        // 120 and the pitch negated.
        send(orientationSensor, 1f, 30f, 120f);
        assertEquals(List.of("350,0,0:0:false", "359,0,0:1:true", "1,-30,60:1:false"), changes);
    }

    @Test
    public void originalOrientationReportsEveryReadingWhileRegistered() {
        addBoth();
        final List<Float> rolls = new ArrayList<>();
        LanvivelSensorOrientation_ORG orientation = new LanvivelSensorOrientation_ORG(SensorManager.SENSOR_DELAY_UI,
                new LanvivelSensorOrientation_ORG.EventListener() {
                    @Override
                    public void onChanged(float azimut, float pitch, float roll) {
                        rolls.add(roll);
                    }
                });
        assertTrue(orientation.isAvailable(app));
        orientation.registerListener(app);
        // Four events while registered give two rolls, one per magnetometer and accelerometer
        // pair, and the first reads 30 from tilt(30).
        send(magnetometer, 0f, 20f, -40f);
        tilt(30);
        send(magnetometer, 0f, 20f, -40f);
        tilt(0);
        orientation.unregisterListener(app);
        send(magnetometer, 0f, 20f, -40f);
        tilt(0);
        assertEquals(2, rolls.size());
        assertEquals(30f, rolls.get(0), 0.01f);

        orientation.registerListener(app); // as after a pause
        send(magnetometer, 0f, 20f, -40f);
        tilt(0);
        assertEquals(3, rolls.size());
    }

    @Test
    public void sensorRegistersOneListenerWhenTheTypeExists() {
        LanvivelSensor sensor = new LanvivelSensor(Sensor.TYPE_ACCELEROMETER);
        assertFalse(sensor.isAvailable(app));
        sensors.addSensor(accelerometer);
        assertTrue(sensor.isAvailable(app));
        final List<SensorEvent> events = new ArrayList<>();
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                events.add(event);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        LanvivelSensor second = new LanvivelSensor(Sensor.TYPE_ACCELEROMETER);
        assertTrue(second.registerListener(app, listener, SensorManager.SENSOR_DELAY_UI));
        // The repeat call on the same instance returns false and adds no second listener, since
        // the one tilt below is recorded once, not twice.
        assertFalse(second.registerListener(app, listener, SensorManager.SENSOR_DELAY_UI));
        tilt(0);
        second.unregisterListener(app);
        tilt(0);
        assertEquals(1, events.size());
    }
}
