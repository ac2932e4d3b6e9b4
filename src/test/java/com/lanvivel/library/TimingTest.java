/*
 * Covers alarm scheduling, two timer classes, the load monitor, power-key detection and a
 * broadcast receiver holder under Robolectric. The timers report through messages that reach got
 * through the handler or recordingTimer2's processingMessage. waitFor alternates short real sleeps
 * with main-looper idling until enough of them arrive, so timer assertions rest on waiting long
 * enough rather than on exact timing. The power-key and receiver tests instead send broadcasts and
 * advance the main looper's clock by set amounts, which makes their delays exact.
 */
package com.lanvivel.library;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvivel.incallalert.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarms, timers, the load monitor, the power key and broadcast receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class TimingTest {
    private android.app.Application app;
    /**
     * Shared by handler and recordingTimer2; JUnit builds a new test instance per method, so each
     * test starts with an empty list.
     */
    private final List<Integer> got = new ArrayList<>();
    /**
     * Bound to the main looper, so messages sent to it are recorded only when a test idles that
     * looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.add(msg.what);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets real time pass for the timer threads while the main looper runs their messages. */
    private void waitFor(int millis) throws InterruptedException {
        // Runs millis / 10 rounds of a 10 ms sleep followed by an idle: waitFor(300) gives 30
        // rounds, and any value under 10 does nothing.
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A LanvivelTimer2 whose messages land in got. */
    private LanvivelTimer2 recordingTimer2() {
        return new LanvivelTimer2() {
            @Override
            public void processingMessage(Message msg) {
                got.add(msg.what);
            }
        };
    }

    @Test
    public void alarmIsSetOnceFromNowAndCancelled() {
        LanvivelAlarm alarm = new LanvivelAlarm(app, MainActivity.class, LanvivelAlarm.TYPE_RTC, "test");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        long before = System.currentTimeMillis();
        assertFalse(alarm.isSet());
        alarm.set(60000);
        // The alarm still fires 60 s out and the shadow holds a single entry.
        alarm.set(5000); // already set: unchanged
        assertTrue(alarm.isSet());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        // The trigger time lies between 60 s after the time read before set and 60 s after now, so
        // it is measured from the current wall-clock time.
        assertTrue(scheduled.triggerAtTime >= before + 60000 && scheduled.triggerAtTime <= System.currentTimeMillis() + 60000);
        alarm.cancel();
        assertFalse(alarm.isSet());

        new LanvivelAlarm(app, MainActivity.class, LanvivelAlarm.TYPE_ELAPSED, "test").set(1000);
        // TYPE_ELAPSED maps to ELAPSED_REALTIME_WAKEUP, as TYPE_RTC maps to RTC_WAKEUP.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.getNextScheduledAlarm().type);

        // an alarm that has fired is no longer set, so the next set() schedules again
        alarm.cancel();
        alarm.set(1000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Once fired, isSet reports false, so the set that follows is not ignored as the repeat
        // call was earlier.
        assertFalse(alarm.isSet());
        alarm.set(5000);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void timersTickCountTimesThenExpireOrReportTheStop() throws Exception {
        LanvivelTimer timer = new LanvivelTimer();
        // A count of 3 at a 20 ms period sends ticks whose what is 1, 2 and 3, then the expiry
        // event; a second start while running returns false, and 300 ms leaves ample room for all
        // four messages.
        assertTrue(timer.start(handler, 20, 3, true));
        assertFalse(timer.start(handler, 20, 3, true));
        waitFor(300);
        assertEquals(Arrays.asList(1, 2, 3, timer.EVENT_TIMER_EXPIRED), got);

        got.clear();
        LanvivelTimer2 timer2 = recordingTimer2();
        timer2.start(20, 0, true);
        waitFor(100);
        assertTrue(timer2.stop());
        waitFor(50);
        // At a 20 ms period, 100 ms yields at least one tick before stop, and the 50 ms wait lets
        // the stop event arrive as the last message.
        assertTrue(got.size() >= 2);
        assertEquals(1, (int) got.get(0)); // no count: every tick is 1
        assertEquals(timer2.EVENT_TIMER_STOPPED, (int) got.get(got.size() - 1));
        assertFalse(timer2.stop());
    }

    @Test
    public void timersStoppedAndStartedAgainAtOnceReportTheStopAndStayStoppable() throws Exception {
        LanvivelTimer timer = new LanvivelTimer();
        timer.start(handler, 1000, 0, true);
        Thread.sleep(50); // the thread sleeps out its period
        assertTrue(timer.stop());
        // Restarting right after stop, while the first thread still sleeps, must succeed. got then
        // ends with exactly two stop events, one per stop, and no tick, since neither run reached
        // its 1000 ms period.
        assertTrue(timer.start(handler, 1000, 0, true));
        waitFor(100); // the first thread has ended
        assertTrue(timer.stop());
        waitFor(100);
        assertEquals(Arrays.asList(timer.EVENT_TIMER_STOPPED, timer.EVENT_TIMER_STOPPED), got);

        got.clear();
        LanvivelTimer2 timer2 = recordingTimer2();
        timer2.start(1000, 0, true);
        Thread.sleep(50);
        assertTrue(timer2.stop());
        assertTrue(timer2.start(1000, 0, true));
        waitFor(100);
        assertTrue(timer2.stop());
        waitFor(100);
        assertEquals(Arrays.asList(timer2.EVENT_TIMER_STOPPED, timer2.EVENT_TIMER_STOPPED), got);

        // The load monitor follows the same rule: stop followed at once by start both return true,
        // and the new run can be stopped too.
        LanvivelLoadMonitor monitor = new LanvivelLoadMonitor();
        monitor.prepare(1000, 3);
        monitor.start(null, null, null);
        Thread.sleep(50);
        assertTrue(monitor.stop());
        assertTrue(monitor.start(null, null, null));
        waitFor(100);
        assertTrue(monitor.stop());
    }

    @Test
    public void loadMonitorStopsAfterEnoughRegularTicks() throws Exception {
        LanvivelLoadMonitor monitor = new LanvivelLoadMonitor();
        // start refuses to run until prepare has been called.
        assertFalse(monitor.start(null, null, null)); // not prepared
        monitor.prepare(50, 3);
        assertTrue(monitor.start(null, null, null));
        waitFor(600);
        // With a 50 ms period, 600 ms spans twelve periods, enough for the monitor to end on its
        // own, so stop returns false.
        assertFalse(monitor.stop()); // it has stopped itself
    }

    @Test
    public void powerKeyIsAScreenOffWhileLockedAndUnlockIsReported() {
        final List<String> events = new ArrayList<>();
        LanvivelPowerKeyEvent powerKey = new LanvivelPowerKeyEvent() {
            @Override
            public void onPowerKeyEvent(boolean bLocked) {
                events.add("power " + bLocked);
            }

            @Override
            public void onUnlockScreenEvent() {
                events.add("unlock");
            }
        };
        // Makes the keyguard report restricted input, so the screen counts as locked when the
        // check runs.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        powerKey.start(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The check runs 1000 ms after the screen-off broadcast: nothing at 999 ms, the report at
        // exactly 1000.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertTrue(events.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("power false"), events); // the first lock does not count

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The unlock is reported at once, and a later screen off with the keyguard still
        // restricted is then reported as locked.
        assertEquals(Arrays.asList("power false", "unlock", "power true"), events);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling without advancing the clock delivers the broadcast and leaves only the delayed
        // check pending for stop to remove.
        ShadowLooper.idleMainLooper();
        powerKey.stop(); // drops the pending check
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, events.size());
    }

    @Test
    public void broadcastReceiverHoldsOneRegistration() {
        final List<String> actions = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        };
        LanvivelBroadcastReceiver holder = new LanvivelBroadcastReceiver();
        holder.registerReceiver(app, receiver, new String[] { Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT });
        // This second call is ignored: the first registration, with both actions, is the one that
        // delivers, and each broadcast arrives once.
        holder.registerReceiver(app, receiver, new String[] { Intent.ACTION_SCREEN_ON });
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT), actions);

        holder.unregisterReceiver(app);
        // A second unregisterReceiver is tolerated, and nothing arrives afterwards.
        holder.unregisterReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(2, actions.size());
    }
}
