package com.lanvivel.incallalert;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the phone's events to the alert: EventReceiver, ScreenEventService, MissedCallService.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertEngineTest {
    private android.app.Application app;
    private AudioManager audio;
    private MissedCallService alertService;

    @Before
    public void setUp() {
        Start.setUpHost("5f2d0c41a3b7e9d6");
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        for (int key : new int[] { R.string.pref_serviceflag, R.string.pref_callflag, R.string.pref_xmsflag }) {
            L.Pref.putBoolean(app, app.getString(key), true);
        }
        for (String key : new String[] { Str.callloglasttime, Str.smslasttime, Str.mmslasttime }) {
            Application.l.filedb.putLong(app, key, 1000L);
        }
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    private void receive(Intent intent) {
        new EventReceiver().onReceive(app, intent);
    }

    private Intent nextStarted(Class<?> cls) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
        return intent;
    }

    private <T extends Service> T run(Class<T> cls) {
        Intent intent = nextStarted(cls);
        assertTrue(cls.getSimpleName() + " was not started", intent != null);
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** The event goes through ScreenEventService; returns the alert screen it leads to. */
    private MissedCallActivity alertAfter(Intent event) {
        receive(event);
        run(ScreenEventService.class);
        alertService = run(MissedCallService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MissedCallService.class), alertService.onBind(null));
        ShadowLooper.idleMainLooper();
        return nextAlertScreen();
    }

    private MissedCallActivity nextAlertScreen() {
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MissedCallActivity.class.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(MissedCallActivity.class, screen).setup().get();
    }

    private void send(int what) throws RemoteException {
        new Messenger(alertService.onBind(null)).send(Message.obtain(null, what));
        ShadowLooper.idleMainLooper();
    }

    private static Intent ringing() {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
    }

    private void insert(String uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        app.getContentResolver().insert(Uri.parse(uri), values);
    }

    private void missedCall(long date) {
        insert("content://call_log/calls", "number", "01055550000", "date", date, "type", CallLog.Calls.MISSED_TYPE);
    }

    private String status() {
        return L.Pref.getString(app, app.getString(R.string.pref_mainstatus), "");
    }

    private boolean vibrating() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    @Test
    public void unansweredCallRaisesTheCallAlertWithSoundAndVibration() {
        missedCall(5000L);
        MissedCallActivity screen = alertAfter(ringing());

        assertEquals("Missed call 1/3", screen.getTitle().toString());
        assertEquals("1 missed call(s)", ((TextView) screen.findViewById(R.id.missedCallTextViewMessage)).getText().toString());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(vibrating());
        Notification notification = shadowOf(alertService).getLastForegroundNotification();
        assertEquals("Missed call", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Str.stop, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(Str.event));
        assertTrue(status().contains("Alert 1/3<br>1 missed call(s)"));
    }

    @Test
    public void unreadMessagesAreCountedNewerThanTheLastTimeAndNotFromExtraNumbers() {
        L.Pref.putString(app, app.getString(R.string.pref_extranumber), "1588, 0220");
        insert("content://sms/inbox", "address", "01011112222", "date", 5000);
        insert("content://sms/inbox", "address", "01033334444", "date", 6000);
        insert("content://sms/inbox", "address", "01055556666", "date", 7000, "read", 1);
        insert("content://sms/inbox", "address", "01077778888", "date", 999);
        insert("content://sms/inbox", "address", "15881234", "date", 8000);
        insert("content://mms/inbox", "date", 5000);
        insert("content://mms/1/addr", "address", "01099990000", "type", 137);
        insert("content://mms/inbox", "date", 5000);
        insert("content://mms/2/addr", "address", "0220001111", "type", 137);
        missedCall(5000L);
        L.Pref.putBoolean(app, app.getString(R.string.pref_callflag), false); // calls are not counted then

        MissedCallActivity screen = alertAfter(new Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION));
        assertEquals(0, screen.getIntent().getIntExtra(Str.missedCallCount, -1));
        assertEquals(2, screen.getIntent().getIntExtra(Str.missedSmsCount, -1));
        assertEquals(1, screen.getIntent().getIntExtra(Str.missedMmsCount, -1));
        assertEquals("Unread message 1/3", screen.getTitle().toString());
        assertEquals("3 unread message(s)", ((TextView) screen.findViewById(R.id.missedCallTextViewMessage)).getText().toString());
    }

    private SensorManager sensors;
    private Sensor accelerometer;

    /** The phone has orientation sensors and a missed call waits: the alert service is started. */
    private void missedCallWithOrientationSensors() {
        sensors = app.getSystemService(SensorManager.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        missedCall(5000L);
        receive(ringing());
        run(ScreenEventService.class);
        alertService = run(MissedCallService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MissedCallService.class), alertService.onBind(null));
    }

    /** The phone lies flat, screen up (z > 0) or down, through the measurement. */
    private void lieFlat(float z) {
        Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        for (int i = 0; i < 2; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, z }).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] { 0, 20, 40 }).build());
            ShadowLooper.idleMainLooper(Application.Z_THRESHOLD_TIME, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void faceDownPhonePlaysTheFaceDownAction() {
        L.Pref.putInt(app, app.getString(R.string.pref_phonestate_facedown), Application.DEF_PHONESTATE_BIT_VIBRATE);
        missedCallWithOrientationSensors();
        assertNull(shadowOf(app).getNextStartedActivity()); // the phone state is measured first
        lieFlat(-9.8f);

        assertEquals(MissedCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(vibrating());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING)); // no melody face down
        assertTrue(L.Trace.get(app).contains("reason=" + Application.REASON_CODE_FRONT_DOWN));
        assertFalse(shadowOf(sensors).getListeners().iterator().hasNext());
    }

    @Test
    public void vibrateOnlyAlertFaceUpPutsTheRingerModeBack() throws Exception {
        missedCallWithOrientationSensors();
        lieFlat(9.8f);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        send(Application.MSG_ALERT_STOP);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void laterAlertMeasuresAfreshAndPlaysTheDefaultWithoutAReading() throws Exception {
        L.Pref.putString(app, app.getString(R.string.pref_alertinterval), "3");
        missedCallWithOrientationSensors();
        lieFlat(-9.8f);
        nextAlertScreen();
        send(Application.MSG_ALERT_TIME_EXPIRED);

        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        ShadowLooper.idleMainLooper(Application.Z_THRESHOLD_TIME, TimeUnit.MILLISECONDS);
        assertEquals("Missed call 2/3", nextAlertScreen().getTitle().toString());
        assertTrue(L.Trace.get(app).contains("alert 2/3: reason=" + Application.REASON_CODE_DEFAULT));
    }

    @Test
    public void tickOfANotificationSoundThatCouldNotBeOpenedKeepsTheAlert() throws Exception {
        L.Pref.putInt(app, app.getString(R.string.pref_ringtonetype), RingtoneManager.TYPE_NOTIFICATION);
        missedCall(5000L);
        alertAfter(ringing());
        send(Application.MSG_ALERT_TICK);
        assertTrue(vibrating());
    }

    @Test
    public void alertScreenThatClosesItselfEndsItsAlertOnce() throws Exception {
        L.Pref.putString(app, app.getString(R.string.pref_alertinterval), "3");
        missedCall(5000L);
        alertAfter(ringing());
        send(Application.MSG_ALERT_TIME_EXPIRED);
        alertService.onUnbind(new Intent(app, MissedCallService.class)); // that screen's unbind: already ended
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        ActivityController<MissedCallActivity> second = Robolectric.buildActivity(MissedCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("Missed call 2/3", second.get().getTitle().toString());
        assertTrue(vibrating());

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true); // Home: the display stays on
        second.pause();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(second.get().isFinishing());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        alertService.onUnbind(new Intent(app, MissedCallService.class));
        assertFalse(vibrating());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertEquals("Missed call 3/3", nextAlertScreen().getTitle().toString());
    }

    @Test
    public void closingTheAlertScreenStopsTheSoundAndEveryLaterAlert() throws Exception {
        missedCall(5000L);
        insert("content://sms/inbox", "address", "01011112222", "date", 900, "read", 1);
        MissedCallActivity screen = alertAfter(ringing());

        MainActivityTest.click(screen.findViewById(R.id.missedCallButtonOk));
        assertFalse(vibrating());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(shadowOf(alertService).isStoppedBySelf());
        assertEquals(5000L, Application.l.filedb.getLong(app, Str.callloglasttime, -1));
        assertEquals(900L, Application.l.filedb.getLong(app, Str.smslasttime, -1));
        assertTrue(status().contains("Alert closed"));
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void expiredAlertComesBackAfterTheIntervalUntilTheCountIsDone() throws Exception {
        L.Pref.putString(app, app.getString(R.string.pref_alertcount), "2");
        L.Pref.putString(app, app.getString(R.string.pref_alertinterval), "3");
        missedCall(5000L);
        alertAfter(ringing());

        send(Application.MSG_ALERT_TIME_EXPIRED);
        assertFalse(vibrating());
        ShadowLooper.idleMainLooper(3 * 60 - 1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MissedCallActivity second = nextAlertScreen();
        assertEquals("Missed call 2/2", second.getTitle().toString());
        assertTrue(vibrating());
        assertFalse(shadowOf(alertService).isStoppedBySelf());

        send(Application.MSG_ALERT_TIME_EXPIRED);
        assertTrue(shadowOf(alertService).isStoppedBySelf());
        assertTrue(status().contains("All alerts done"));
        assertEquals(1000L, Application.l.filedb.getLong(app, Str.callloglasttime, -1)); // not seen: counted again next time
    }

    @Test
    public void settingsThatForbidTheAlertWriteWhyOnTheStatusLine() {
        int[][] cases = {
                { R.string.pref_serviceflag, R.string.pref_serviceflag_title },
                { R.string.pref_sleepflag, R.string.pref_sleepflag_title },
                { R.string.pref_callflag, R.string.pref_callflag_title } };
        L.Pref.putString(app, app.getString(R.string.pref_sleeptime), "0000-2359");
        for (int[] c : cases) {
            setUp();
            missedCall(5000L);
            L.Pref.putBoolean(app, app.getString(c[0]), c[0] == R.string.pref_sleepflag);
            ScreenEventService.control(app, Str.start, Str.incoming, true);
            ScreenEventService service = run(ScreenEventService.class);
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertNull(nextStarted(MissedCallService.class));
            assertTrue(status().endsWith(app.getString(R.string.status_no_action_by_settings) + "<br>" + app.getString(c[1]) + "</I>"));
            L.Pref.putBoolean(app, app.getString(R.string.pref_sleepflag), false);
        }
    }

    @Test
    public void eventWaitsForTheScreenToGoOff() {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        missedCall(5000L);
        receive(ringing());
        ScreenEventService service = run(ScreenEventService.class);
        assertNull(nextStarted(MissedCallService.class));
        assertFalse(shadowOf(service).isStoppedBySelf());

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(1, nextStarted(MissedCallService.class).getIntExtra(Str.missedCallCount, -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void nothingNewGivesNoAlert() {
        missedCall(500L); // older than the last time
        receive(ringing());
        run(ScreenEventService.class);
        assertNull(nextStarted(MissedCallService.class));
        assertTrue(status().endsWith(" ... No alert<br>Nothing new</I>"));
    }

    /** An SMS-DELIVER PDU from a national number with a UCS-2 text. */
    static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no service centre
        out.write(0x04); // SMS-DELIVER, no more messages
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int high = (i + 1 < from.length()) ? from.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | (from.charAt(i) - '0'));
        }
        out.write(0x00); // protocol
        out.write(0x08); // UCS-2
        out.writeBytes(new byte[] { 0x62, 0x21, 0x71, 0x51, 0x02, 0x00, 0x00 });
        byte[] userData = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(userData.length);
        out.writeBytes(userData);
        return out.toByteArray();
    }

    @Test
    public void remoteControlSmsSwitchesTheServiceOffAndTheMainScreenShowsIt() {
        L.Pref.putBoolean(app, app.getString(R.string.pref_remotecontrolflag), true);
        L.Pref.putString(app, app.getString(R.string.pref_remotecontrolmessage), "Stop Alert");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("ON", ((TextView) main.get().findViewById(R.id.mainTextViewServiceFlagValue)).getText().toString());
        shadowOf(app).clearStartedServices();

        receive(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] { smsPdu("01012345678", "stop, ALERT") }));

        assertFalse(L.Pref.getBoolean(app, app.getString(R.string.pref_serviceflag), true));
        assertNull(nextStarted(ScreenEventService.class));
        assertEquals(100L, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(Str.updateServiceFlag, toMain.getStringExtra(Str.event));
        main.newIntent(toMain);
        assertEquals("OFF", ((TextView) main.get().findViewById(R.id.mainTextViewServiceFlagValue)).getText().toString());
    }

    @Test
    public void debugSmsXTakesTheRemoteControlPath() {
        L.Pref.putBoolean(app, app.getString(R.string.pref_remotecontrolflag), true);
        L.Pref.putString(app, app.getString(R.string.pref_remotecontrolmessage), "Stop Alert");
        ScreenEventService.control(app, Str.start, Str.sms_x, true);
        run(ScreenEventService.class);
        assertFalse(L.Pref.getBoolean(app, app.getString(R.string.pref_serviceflag), true));
        assertEquals(Str.updateServiceFlag, shadowOf(app).getNextStartedActivity().getStringExtra(Str.event));
    }

    @Test
    public void keepAliveRunsAtMostOnceADay() {
        SmartManagerService.checkAndStart(app);
        SmartManagerService.checkAndStart(app);
        assertTrue(nextStarted(SmartManagerService.class) != null);
        assertNull(nextStarted(SmartManagerService.class));
        L.Pref.putLong(app, Str.smartServiceLastTime, System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        receive(new Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION));
        Intent keepAlive = nextStarted(SmartManagerService.class);

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        org.robolectric.android.controller.ServiceController<SmartManagerService> controller = Robolectric.buildService(SmartManagerService.class, keepAlive).create();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(SmartManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void phoneStateIsFlatWithinTheThreshold() {
        assertEquals(Application.REASON_CODE_FRONT_UP, MissedCallService.getPhoneState(-15f, 15f));
        assertEquals(Application.REASON_CODE_FRONT_DOWN, MissedCallService.getPhoneState(10f, -165f));
        assertEquals(Application.REASON_CODE_DEFAULT, MissedCallService.getPhoneState(15.5f, 0f));
        assertEquals(Application.REASON_CODE_DEFAULT, MissedCallService.getPhoneState(0f, 90f));
    }
}
