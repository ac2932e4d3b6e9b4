package com.lanvivel.incallalert;

import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the screens and the alert engine rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private android.app.Application app;

    @Before
    public void setUp() {
        Start.setUpHost("5f2d0c41a3b7e9d6");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listIndexFallsBackToTheDefaultThenToTheFirstItem() {
        int key = R.string.pref_alertcount;
        assertEquals(2, Application.l.string.getIndexOfStringArray(app, key, R.array.alertcount_value, "3")); // unset
        L.Pref.putString(app, app.getString(key), "10");
        assertEquals(4, Application.l.string.getIndexOfStringArray(app, key, R.array.alertcount_value, "3"));
        L.Pref.putString(app, app.getString(key), "7");
        assertEquals(2, Application.l.string.getIndexOfStringArray(app, key, R.array.alertcount_value, "3"));
        assertEquals(0, Application.l.string.getIndexOfStringArray(app, key, R.array.alertcount_value, "4"));
        assertEquals("5", Application.l.string.getValueFromStringArray(app, R.array.alertcount_value, 3));
    }

    @Test
    public void sleepTimeIsHhmmPairsShownAndPickedInFiveMinuteSteps() {
        assertEquals("22:00~08:00", Application.displaySleepTime("2200-0800"));
        assertEquals("00:05~23:55", Application.displaySleepTime("0005-2355"));
        LinearLayout layout = (LinearLayout) LayoutInflater.from(app).inflate(R.layout.dialog_sleeptime, null);
        Application.putSleepTimeOnAlertDialog(layout, "0737-2310");
        assertEquals(7, ((Spinner) layout.findViewById(R.id.sleepTimeSpinnerStartMin)).getSelectedItemPosition());
        assertEquals("0735-2310", Application.getSleepTimeFromAlertDialog(layout));
    }

    @Test
    public void remoteControlMessageMatchesIgnoringCaseSpacesAndCommas() {
        String key = app.getString(R.string.pref_remotecontrolmessage);
        L.Pref.putString(app, key, "Stop Alert");
        assertFalse(Application.isRemoteControlMessage(app, "stop alert")); // remote control is off
        L.Pref.putBoolean(app, app.getString(R.string.pref_remotecontrolflag), true);
        L.Pref.putBoolean(app, app.getString(R.string.pref_serviceflag), true);
        assertFalse(Application.isRemoteControlMessage(app, null));
        assertFalse(Application.isRemoteControlMessage(app, "stop alerts"));
        assertTrue(L.Pref.getBoolean(app, app.getString(R.string.pref_serviceflag), false));
        assertTrue(Application.isRemoteControlMessage(app, "STOP,\nalert"));
        assertFalse(L.Pref.getBoolean(app, app.getString(R.string.pref_serviceflag), true));

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            longText.append('x');
        }
        L.Pref.putString(app, key, longText.toString());
        assertTrue(Application.isRemoteControlMessage(app, longText + "tail past 80")); // only 80 characters count
        L.Pref.putString(app, key, "");
        assertFalse(Application.isRemoteControlMessage(app, ""));
    }

    @Test
    public void missedCallInfoNamesCallsMessagesOrBoth() {
        assertArrayEquals(new String[] { "Missed call", "2 missed call(s)" }, Application.displayMissedCallInfo(app, 2, 0, 0));
        assertArrayEquals(new String[] { "Missed call and message", "1 missed call(s), 3 unread message(s)" }, Application.displayMissedCallInfo(app, 1, 1, 2));
        assertArrayEquals(new String[] { "Unread message", "1 unread message(s)" }, Application.displayMissedCallInfo(app, 0, 0, 1));
        assertEquals("전화문자없음", Application.displayMissedCallInfo(app, 0, 0, 0)[0]);
    }

    @Test
    public void screenOffTimeoutIsElevenMinutesOrHalfAMinuteWhenDebuggable() {
        long now = System.currentTimeMillis();
        assertFalse(Application.isExceedScreenOffTimeout(app, now - 650000));
        assertTrue(Application.isExceedScreenOffTimeout(app, now - 661000));
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            assertTrue(Application.isExceedScreenOffTimeout(app, now - 31000));
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void actionBitsGiveMelodyVibrateAndFlash() {
        assertArrayEquals(new boolean[] { true, true, false }, Application.actionArray(Application.DEF_PHONESTATE_DEFAULT));
        assertArrayEquals(new boolean[] { false, false, true }, Application.actionArray(4 | 8));
        assertEquals("", Application.getExtraNumbers(app)); // "1" only in Korea
    }
}
