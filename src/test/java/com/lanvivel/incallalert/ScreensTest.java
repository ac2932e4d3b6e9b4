/*
 * Drives the settings, missed-call alert and other-apps activities in Robolectric, one activity
 * per test, and checks titles, view visibility, stored preferences and started intents. setUp
 * prepares the host through Start.setUpHost and routes any bind to MissedCallService to a
 * Messenger on the main looper. As a result, every Message the alert screen sends to the service
 * is appended to sent in arrival order. The alert tests build their screen through alertScreen,
 * act on it, then read the newest entry of sent. Button presses go through the click helper in
 * MainActivityTest.
 */
package com.lanvivel.incallalert;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, alert and other-apps screens on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private android.app.Application app;
    /** What the alert screen sent to the service. */
    private final List<Integer> sent = new ArrayList<>();

    @Before
    public void setUp() {
        // Host setup has to come before any activity is built, because the activities read the
        // library objects, ANDROID_ID and phone providers it installs.
        Start.setUpHost("5f2d0c41a3b7e9d6");
        app = RuntimeEnvironment.getApplication();
        // This Handler runs only when the main looper runs, so a message shows up in sent only
        // after the looper has been idled.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        });
        // Every bindService call for MissedCallService receives this binder. The screen's messages
        // to the service therefore land in the Handler above, and no real service starts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MissedCallService.class), service.getBinder());
    }

    @Test
    public void settingsTitlesShowTheCurrentChoicesAndFollowChanges() {
        // Both values are stored as strings before the activity is built, so the titles on
        // creation come from them.
        L.Pref.putString(app, app.getString(R.string.pref_alertcount), "5");
        L.Pref.putString(app, app.getString(R.string.pref_sleeptime), "2330-0600");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Preference count = activity.findPreference(app.getString(R.string.pref_alertcount));
        assertEquals("Alert count (5 times)", count.getTitle().toString());
        // Calling the change listener directly stands in for a user choice, and the title is
        // expected to follow the value passed in.
        count.getOnPreferenceChangeListener().onPreferenceChange(count, "10");
        assertEquals("Alert count (10 times)", count.getTitle().toString());
        // This test stores no interval, and the title is expected to read 1 minute.
        assertEquals("Alert interval (1 minute)", activity.findPreference(app.getString(R.string.pref_alertinterval)).getTitle().toString());
        // The summaries keep literal single quotes around their text.
        assertEquals("'(not set)'", activity.findPreference(app.getString(R.string.pref_remotecontrolmessage)).getSummary().toString());
        assertEquals("''Default ringtone''", activity.findPreference(app.getString(R.string.pref_ringtone)).getSummary().toString());

        Preference sleep = activity.findPreference(app.getString(R.string.pref_sleeptime));
        // The stored form is HHMM-HHMM, and the title shows it as HH:MM~HH:MM, so 2330-0600 reads
        // 23:30~06:00.
        assertEquals("Sleep time (23:30~06:00)", sleep.getTitle().toString());
        // The click opens a dialog. The looper is idled so the dialog is up before it is fetched
        // as the latest one.
        sleep.getOnPreferenceClickListener().onPreferenceClick(sleep);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.sleepTimeSpinnerEndHour)).setSelection(7);
        MainActivityTest.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("2330-0700", L.Pref.getString(app, app.getString(R.string.pref_sleeptime), null));
        assertEquals("Sleep time (23:30~07:00)", sleep.getTitle().toString());
    }

    /**
     * Builds the alert screen from intent extras: per-kind counts, a duration, and alertCount 3
     * with remainCount 2. With these values the tests expect the title to end in 2/3.
     */
    private MissedCallActivity alertScreen(int calls, int sms, int mms, int duration) {
        Intent intent = new Intent(app, MissedCallActivity.class)
                .putExtra(Str.missedCallCount, calls).putExtra(Str.missedSmsCount, sms).putExtra(Str.missedMmsCount, mms)
                .putExtra(Str.alertDuration, duration).putExtra(Str.alertCount, 3).putExtra(Str.remainCount, 2);
        MissedCallActivity activity = Robolectric.buildActivity(MissedCallActivity.class, intent).setup().get();
        // Idling runs the work queued during setup, including the first message to the service, so
        // sent is filled before the caller reads it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void alertScreenShowsWhichAlertAndTheCountsAndClosesInTwoSteps() {
        MissedCallActivity activity = alertScreen(2, 0, 0, 30);
        assertEquals("Missed call 2/3", activity.getTitle().toString());
        assertEquals("2 missed call(s)", ((TextView) activity.findViewById(R.id.missedCallTextViewMessage)).getText().toString());
        // With only calls missed, the call icon shows and the message icon is GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.missedCallImageViewCall).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.missedCallImageViewXms).getVisibility());
        assertEquals("Tip: " + app.getString(R.string.help_missed_call_screen), ((TextView) activity.findViewById(R.id.missedCallTextViewHelp)).getText().toString());
        // The first message the screen sends has what 1000.
        assertEquals(1000, (int) sent.get(0));

        Button ok = activity.findViewById(R.id.missedCallButtonOk);
        // The first press sends 1011, relabels OK as close and reveals the second panel with the
        // call log button. The message log button is INVISIBLE, not GONE, because no messages were
        // missed, so it still keeps its layout space.
        MainActivityTest.click(ok);
        assertEquals(1011, (int) sent.get(sent.size() - 1));
        assertEquals(app.getString(R.string.dw_btn_close), ok.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.missedCallLinearLayoutParent2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.missedCallButtonCallLog).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.missedCallButtonXmsLog).getVisibility());
        assertFalse(activity.isFinishing());

        // The second press finishes the activity and clears the static run flag.
        MainActivityTest.click(ok);
        assertTrue(activity.isFinishing());
        assertFalse(MissedCallActivity.mRunFlag);
    }

    @Test
    public void slideOnTheSlideButtonMovesToTheCloseStage() {
        MissedCallActivity activity = alertScreen(1, 0, 0, 30);
        View slide = activity.findViewById(R.id.missedCallButtonSlideOk);
        // dispatchTouchEvent on the activity takes window coordinates, so the button's position in
        // the window is read first.
        int[] at = new int[2];
        slide.getLocationInWindow(at);
        float x = at[0] + slide.getWidth() / 2f, y = at[1] + slide.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A drag 120 pixels left of the press point, with no ACTION_UP, reaches the same close
        // stage as the first OK press, as the 1011 message shows.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 120, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1011, (int) sent.get(sent.size() - 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.missedCallLinearLayoutParent2).getVisibility());
    }

    @Test
    public void logButtonWaitsWithAToastWhileLockedAndTheScreenTimesOut() throws Exception {
        // One SMS plus one MMS and no calls makes the title read Unread message instead of Missed
        // call.
        MissedCallActivity activity = alertScreen(0, 1, 1, 30);
        assertEquals("Unread message 2/3", activity.getTitle().toString());
        // Restricted input mode makes the keyguard report the device as locked.
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setinRestrictedInputMode(true);
        // The back key also moves the screen to the close stage, sending 1011.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(1011, (int) sent.get(sent.size() - 1));

        // While the device is locked, the log button shows the toast layout instead of starting
        // the messaging app at once. The app starts only after the looper advances 3 seconds.
        MainActivityTest.click(activity.findViewById(R.id.missedCallButtonXmsLog));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.missedCallLinearLayoutToast).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Intent.CATEGORY_APP_MESSAGING, shadowOf(activity).getNextStartedActivity().getCategories().iterator().next());

        // a screen left alone after the first step finishes after a minute
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertScreenReportsItsExpiryToTheServiceAndFinishes() throws Exception {
        // Duration 1 lets the screen expire by itself. The loop sleeps in real time between idles,
        // for at most 30 rounds of 100 ms, and stops as soon as the activity is finishing.
        MissedCallActivity activity = alertScreen(1, 0, 0, 1);
        for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        // Expiry is reported with what 1010, unlike the 1011 sent when the user closes the screen.
        assertEquals(1010, (int) sent.get(sent.size() - 1));
    }

    @Test
    public void otherAppsScreenListsTheOtherAppsAndCanBeSilenced() {
        SelfAdsActivity activity = Robolectric.buildActivity(SelfAdsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.selfAdsListView);
        // The list holds four entries, and position 2 is expected to carry the store link text.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Go to AppStore", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.selfAdsTextViewLink)).getText().toString());
        // Clicking position 1 starts a market view for that entry's package.
        list.performItemClick(null, 1, 1);
        assertEquals("http://market.android.com/details?id=com.lanvivel.smscollectcall", shadowOf(activity).getNextStartedActivity().getDataString());

        // Do not show again finishes the screen and stores the current ads version. After that,
        // checkAndStart starts no activity.
        MainActivityTest.click(activity.findViewById(R.id.selfAdsButtonDoNotShowAgain));
        assertTrue(activity.isFinishing());
        assertEquals(SelfAdsActivity.THIS_SELF_ADS_VER, L.Pref.getInt(app, SelfAdsActivity.mPrefSelfAdsVer, 0));
        SelfAdsActivity.checkAndStart(app, false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
