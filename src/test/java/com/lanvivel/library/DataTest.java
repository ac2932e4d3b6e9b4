/*
 * Exercises the library's storage and text helpers directly against the Robolectric application.
 * It covers the VIP list on the app's raw schema in an in-memory SQLite database, the named
 * preferences file store, the size-capped trace, time conversions, digit extraction with
 * conditional preference writes, and a dialer choice that follows a boolean preference. Each test
 * builds its own helper instance, and setUp only fetches the application.
 */
package com.lanvivel.library;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lanvivel.incallalert.DBVipList;
import com.lanvivel.incallalert.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stored data and text helpers: the VIP list, the file DB, the trace, times, numbers, the dialer.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private android.app.Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void vipListOnTheShippedSchema() throws Exception {
        // A null path gives an in-memory database, so every run starts with no tables.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try (InputStream schema = app.getResources().openRawResource(R.raw.t_vip_list)) {
            // execSQL runs a single statement, so the raw resource is expected to hold just the
            // table definition.
            db.execSQL(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        }
        DBVipList list = new DBVipList(db);
        list.insert("0105551234", "Mom");
        list.insert("0105559876", "");
        assertEquals(2, list.count(null));
        // count(null) counts every row, while a number counts only the rows with that number.
        assertEquals(1, list.count("0105551234"));
        assertEquals(1, list.update("0105559876", "Dad"));
        // update returns the number of rows changed, so an unknown number gives 0.
        assertEquals(0, list.update("0100000000", "Nobody"));

        // The returned cursor is already on its first row, so it is read without moving to first.
        Cursor cursor = list.select();
        assertEquals("Dad", cursor.getString(0));
        cursor.moveToNext();
        assertEquals("Mom", cursor.getString(0));
        cursor.close();

        // Back-dating one entry makes it the only row deleteOldOne removes. On an emptied table
        // deleteOldOne returns 0.
        db.execSQL("UPDATE t_vip_list SET update_time = '2020-01-01 00:00:00' WHERE phone_number = '0105551234'");
        assertEquals(1, list.deleteOldOne());
        assertEquals(0, list.count("0105551234"));
        assertEquals(1, list.delete("0105559876"));
        list.insert("1", "One");
        list.insert("2", "Two");
        // delete(null) removes every row and returns how many it removed.
        assertEquals(2, list.delete(null));
        assertEquals(0, list.deleteOldOne());
    }

    @Test
    public void fileDbKeepsAnExistingValueOnInitAndAddsToInts() {
        LanvivelFileDB fileDb = new LanvivelFileDB(app, "TestFileDB");
        fileDb.initString(app, "name", "first");
        // initString writes only when the key has no value, so the second call leaves first in
        // place.
        fileDb.initString(app, "name", "second");
        assertEquals("first", fileDb.getString(app, "name", null));
        // addInt returns the new total: 0 + 5 = 5, then 5 - 3 = 2.
        assertEquals(5, fileDb.addInt(app, "count", 5));
        assertEquals(2, fileDb.addInt(app, "count", -3));
        fileDb.putBoolean(app, "flag", true);
        // Values live in the SharedPreferences file named at construction, so the platform API
        // reads them back.
        assertTrue(app.getSharedPreferences("TestFileDB", 0).getBoolean("flag", false));
    }

    @Test
    public void traceAddsLinesUntilThirtyThousandCharactersThenMarksTheCut() {
        LanvivelTrace trace = new LanvivelTrace();
        trace.init(app, "T", "first");
        // init restarts the trace with one line: a bracketed two-digit date pair and time, then
        // the tag and message.
        assertTrue(trace.get(app).matches("\\[\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] T first"));
        String line = new String(new char[1000]).replace('\0', 'x');
        // 1000-character lines are added until the truncation marker ends the trace.
        while (!trace.get(app).endsWith("truncated ..............")) {
            trace.add(app, "T", line);
        }
        int length = trace.get(app).length();
        // The cut lands just past 30000 characters, within about one line plus the marker.
        assertTrue(length > 30000 && length < 32100);
        // Once the marker is written, further adds are dropped and the length stays fixed.
        trace.add(app, "T", "dropped");
        assertEquals(length, trace.get(app).length());
        // init clears the cut state and starts the trace over.
        trace.init(app, "T", "again");
        assertTrue(trace.get(app).endsWith("T again"));
    }

    @Test
    public void timeConvertsClockDurationsAndDays() {
        LanvivelTime time = new LanvivelTime();
        // Hour 14 becomes 02 with the afternoon marker, and hour 00 becomes 12 with the morning
        // marker.
        assertArrayEquals(new String[] { "오후", "02", "30" }, time.c24to12("1430"));
        assertArrayEquals(new String[] { "오전", "12", "05" }, time.c24to12("0005"));
        // 90061 seconds is 25 h 1 min 1 s, so hours do not wrap at 24, and a negative value gives
        // all zeros.
        assertEquals("25:01:01", time.valueToTime(90061, false));
        assertEquals("00:00:00", time.valueToTime(-5, false));
        // With true, 65000 is read as milliseconds: 65 s gives 01 and 05 with the minute and
        // second unit words.
        assertEquals("01 \uBD84 05 \uCD08", time.valueToTime4Display(65000, true));
        // getDays counts whole days, so 1.5 days gives 1. With true the inputs are bare dates, and
        // an end before the start gives -1.
        assertEquals(1, time.getDays("2026-01-01 00:00:00", "2026-01-02 12:00:00", false));
        assertEquals(-1, time.getDays("2026-01-02", "2026-01-01", true));
        // 56 days after January 1 is February 26: 31 days reach February 1, and 25 more reach the
        // 26th.
        assertEquals("2026-02-26", time.date("2026-01-01 10:00:00", 56));
        // 2026 is not a leap year, so one day after February 28 is March 1. The result comes back
        // as six string fields.
        assertArrayEquals(new String[] { "2026", "03", "01", "10", "00", "00" }, time.addDaysToArray("2026-02-28 10:00:00", 1));
        assertEquals(null, time.addDaysToArray("not a date", 1));
    }

    @Test
    public void utilKeepsOnlyDigitsAndSetsAPreferenceOnlyWhenUnsetOrEqual() {
        // Only digits and a leading plus sign survive, so (02) 123-4567 gives 021234567.
        LanvivelUtil util = new LanvivelUtil();
        assertEquals("021234567", util.getNumberFromPhoneNumber("(02) 123-4567"));
        assertEquals("+8210", util.getNumberFromPhoneNumber("+82/10."));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With nothing stored, the new value B is written even though A was expected. Next, A is
        // expected while B is stored, so nothing changes and B is returned. Finally B is expected,
        // so C is written.
        assertEquals("B", util.setSharedPreferences(prefs, "k", "A", "B"));
        assertEquals("B", prefs.getString("k", null));
        assertEquals("B", util.setSharedPreferences(prefs, "k", "A", "C"));
        assertEquals("C", util.setSharedPreferences(prefs, "k", "B", "C"));
        assertEquals("OFF", util.bool2OnOff(app, false));
        assertEquals(null, util.getRealPathFromUri(app, Uri.parse("content://media/external/images/media/1"))); // no such row
    }

    /**
     * Registers a fake activity that answers ACTION_CALL_BUTTON under the given package, so the
     * package manager lists it as a dialer.
     */
    private void installDialer(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Dialer";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL_BUTTON), info);
    }

    @Test
    public void dialerPrefersTheSktDialerOnlyWhileItsFlagIsOn() {
        installDialer("com.android.dialer");
        installDialer("com.skt.prod.dialer");
        LanvivelDialer dialer = new LanvivelDialer();
        // Before initialize, the dialer name is empty.
        assertEquals("", dialer.getDefaultDialerPackageName(app, "skt")); // not initialized yet
        dialer.initialize(app, "skt");
        // firstFlag is true once after initialize and false on later calls.
        assertTrue(dialer.firstFlag());
        assertFalse(dialer.firstFlag());
        // Before the key's preference is turned off, the second registered dialer is chosen and a
        // matching call package is returned.
        assertEquals("com.skt.prod.dialer", dialer.getDefaultDialerPackageName(app, "skt"));
        assertEquals("com.skt.prod.phone", dialer.getDefaultCallPackageName(app, "skt"));
        // Setting the preference named by the key to false falls back to the other dialer and
        // gives an empty call package.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("skt", false).commit();
        assertEquals("com.android.dialer", dialer.getDefaultDialerPackageName(app, "skt"));
        assertEquals("", dialer.getDefaultCallPackageName(app, "skt"));
    }
}
