package com.lanvivel.incallalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private android.app.Application app;

    @Before
    public void setUp() {
        Start.setUpHost("5f2d0c41a3b7e9d6");
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlertDialog clickForDialog(Activity activity, int id) {
        click(activity.findViewById(id));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private String pref(int keyId) {
        return L.Pref.getString(app, app.getString(keyId), null);
    }

    private int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstLaunchWritesDefaultsShowsThemAndStopsBothServices() {
        MainActivity activity = launch();

        assertEquals("1", pref(R.string.pref_alertinterval));
        assertEquals("2200-0800", pref(R.string.pref_sleeptime));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString(), pref(R.string.pref_ringtone));
        assertEquals(RingtoneManager.TYPE_RINGTONE, L.Pref.getInt(app, app.getString(R.string.pref_ringtonetype), -1));
        assertEquals(3, L.Pref.getInt(app, app.getString(R.string.pref_phonestate_default), -1));
        assertEquals(0, L.Pref.getInt(app, app.getString(R.string.pref_phonestate_facedown), -1));
        assertEquals(3, L.Pref.getInt(app, app.getString(R.string.pref_phonestate_faceup), -1));
        assertEquals(83, Application.l.filedb.getInt(app, Str.appVersionCode, -1));
        assertTrue(L.Pref.getBoolean(app, app.getString(R.string.pref_callflag), false));
        assertTrue(L.Pref.getBoolean(app, app.getString(R.string.pref_powerkeyflag), false));

        assertEquals("ON", text(activity, R.id.mainTextViewServiceFlagValue));
        assertEquals("3 times", text(activity, R.id.mainTextViewAlertCountValue));
        assertEquals("100%", text(activity, R.id.mainTextViewAlertVolumeLimitValue));
        assertEquals("22:00~08:00", text(activity, R.id.mainTextViewSleepTimeTitle));
        assertEquals("'Default ringtone'", text(activity, R.id.mainTextViewRingtoneSelectedTitle));
        assertEquals(R.drawable.dw_icon_soundon_48x48, icon(activity, R.id.mainImageViewPhoneStateDefaultRingtone));
        assertEquals(R.drawable.dw_icon_thinminus_48x48, icon(activity, R.id.mainImageViewPhoneStateDefaultFlash));
        // no sensor was ever seen, no SKT dialer is installed, and the debug tools are hidden
        assertEquals(View.GONE, activity.findViewById(R.id.mainTableRowPhoneStateFaceDown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainTableRowSKTFlag).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainLayoutDebug).getVisibility());

        assertEquals(MissedCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ScreenEventService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void olderReleaseMigratesItsAlertTypeAndKeepsItsSettings() {
        L.Pref.putString(app, app.getString(R.string.pref_alertinterval), "5");
        L.Pref.putString(app, app.getString(R.string.pref_alerttype), "2");
        L.Pref.putBoolean(app, app.getString(R.string.pref_frontdownpauseflag), false);
        L.Pref.putBoolean(app, app.getString(R.string.pref_frontuppauseflag), true);
        Application.l.filedb.putInt(app, Str.appVersionCode, 80);

        MainActivity activity = launch();

        assertNull(pref(R.string.pref_sleeptime)); // not a first launch: no defaults written
        assertEquals(2, L.Pref.getInt(app, app.getString(R.string.pref_phonestate_default), -1));
        assertEquals(2, L.Pref.getInt(app, app.getString(R.string.pref_phonestate_facedown), -1));
        assertEquals(0, L.Pref.getInt(app, app.getString(R.string.pref_phonestate_faceup), -1));
        assertFalse(L.Pref.getBoolean(app, app.getString(R.string.pref_callflag), false)); // 80 is not below 72
        assertEquals("5 minutes", text(activity, R.id.mainTextViewAlertIntervalValue));
        assertEquals(83, Application.l.filedb.getInt(app, Str.appVersionCode, -1));
    }

    @Test
    public void onOffRowStoresTheChoiceAndSwitchingOnResetsTheLastTimes() {
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms("01012345678", 5000L));
        MainActivity activity = launch();
        Application.l.filedb.putLong(app, Str.smslasttime, 7L);

        AlertDialog dialog = clickForDialog(activity, R.id.mainImageViewXmsFlagEdit);
        dialog.getListView().performItemClick(null, 1, 1);
        assertTrue(L.Pref.getBoolean(app, app.getString(R.string.pref_xmsflag), false));
        assertEquals("ON", text(activity, R.id.mainTextViewXmsFlagValue));
        assertEquals(5000L, Application.l.filedb.getLong(app, Str.smslasttime, -1));

        Application.l.filedb.putLong(app, Str.smslasttime, 7L);
        clickForDialog(activity, R.id.mainImageViewXmsFlagEdit).getListView().performItemClick(null, 0, 0);
        assertEquals("OFF", text(activity, R.id.mainTextViewXmsFlagValue));
        assertEquals(7L, Application.l.filedb.getLong(app, Str.smslasttime, -1)); // only ON resets
    }

    static ContentValues sms(String address, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("date", date);
        return values;
    }

    @Test
    public void listRowStoresTheValueOfTheChosenTitle() {
        MainActivity activity = launch();
        AlertDialog dialog = clickForDialog(activity, R.id.mainImageViewAlertCountEdit);
        dialog.getListView().performItemClick(null, 3, 3);
        assertEquals("5", pref(R.string.pref_alertcount));
        assertEquals("5 times", text(activity, R.id.mainTextViewAlertCountValue));
    }

    @Test
    public void phoneStateActionsAreABitMaskThatTheIconsFollow() {
        MainActivity activity = launch();
        AlertDialog dialog = clickForDialog(activity, R.id.mainImageViewPhoneStateDefaultEdit);
        dialog.getListView().performItemClick(null, 2, 2); // flash on
        dialog.getListView().performItemClick(null, 0, 0); // ringtone off
        assertEquals(6, L.Pref.getInt(app, app.getString(R.string.pref_phonestate_default), -1));
        assertEquals(R.drawable.dw_icon_thinminus_48x48, icon(activity, R.id.mainImageViewPhoneStateDefaultRingtone));
        assertEquals(R.drawable.dw_icon_vibration_48x48, icon(activity, R.id.mainImageViewPhoneStateDefaultVibration));
        assertEquals(R.drawable.dw_icon_flash_48x48, icon(activity, R.id.mainImageViewPhoneStateDefaultFlash));
    }

    @Test
    public void volumeRowStoresTenToHundredAndPreviewsAtThatVolume() {
        MainActivity activity = launch();
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);

        AlertDialog dialog = clickForDialog(activity, R.id.mainImageViewAlertVolumeLimitEdit);
        SeekBar seekBar = dialog.findViewById(R.id.dialogVolumeSeekBar);
        assertEquals(9, seekBar.getMax());
        seekBar.setProgress(4);
        assertEquals("50", pref(R.string.pref_alertvolumelimit));
        assertEquals("50%", text(activity, R.id.mainTextViewAlertVolumeLimitValue));
        assertEquals((int) (max * 0.5 + 0.5), audio.getStreamVolume(AudioManager.STREAM_RING));

        click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING)); // the preview stopped and gave the volume back
    }

    @Test
    public void ringtoneRowAsksTheTypeThenStoresThePickedSound() {
        MainActivity activity = launch();
        AlertDialog dialog = clickForDialog(activity, R.id.mainImageViewRingtoneEdit);
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)); // notification sound

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));

        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), pref(R.string.pref_ringtone));
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, L.Pref.getInt(app, app.getString(R.string.pref_ringtonetype), -1));
        assertEquals("''", text(activity, R.id.mainTextViewRingtoneSelectedTitle)); // this host has no media titles

        L.Util.startActivityForResultPickRingtone(activity, 3, "Ringtone", RingtoneManager.TYPE_RINGTONE, true, null); // no sound yet
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    @Test
    public void sleepTimeRowStoresTheSpinnersAsHhmm() {
        MainActivity activity = launch();
        AlertDialog dialog = clickForDialog(activity, R.id.mainImageViewSleepTimeEdit);
        assertEquals(22, ((Spinner) dialog.findViewById(R.id.sleepTimeSpinnerStartHour)).getSelectedItemPosition());
        ((Spinner) dialog.findViewById(R.id.sleepTimeSpinnerStartMin)).setSelection(6);
        ((Spinner) dialog.findViewById(R.id.sleepTimeSpinnerEndHour)).setSelection(6);
        ((Spinner) dialog.findViewById(R.id.sleepTimeSpinnerEndMin)).setSelection(3);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("2230-0615", pref(R.string.pref_sleeptime));
        assertEquals("22:30~06:15", text(activity, R.id.mainTextViewSleepTimeTitle));
    }

    @Test
    public void textRowStoresWhatIsTypedAndShowsItQuoted() {
        MainActivity activity = launch();
        AlertDialog dialog = clickForDialog(activity, R.id.mainImageViewRemoteControlMessageEdit);
        ((EditText) dialog.findViewById(R.id.dialogInputTextEditTextUserInput)).setText(" Stop alert ");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(" Stop alert ", pref(R.string.pref_remotecontrolmessage));
        assertEquals("' Stop alert '", text(activity, R.id.mainTextViewRemoteControlMessageTitle));
    }

    @Test
    public void pictureIsPickedCroppedStoredAndDeleted() {
        MainActivity activity = launch();
        AlertDialog dialog = clickForDialog(activity, R.id.mainImageViewUserPictureSettingEdit);
        shadowOf(dialog).clickOnItem(0); // change
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/photo.jpg"))));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        String path = Application.l.filedb.getString(app, Str.userPictureFilePath, "");
        assertEquals(new File(app.getExternalFilesDir(null), "ExampleUserPicture.jpg").getPath(), path);

        shadowOf(clickForDialog(activity, R.id.mainImageViewUserPictureSettingEdit)).clickOnItem(1); // delete
        assertEquals("", Application.l.filedb.getString(app, Str.userPictureFilePath, null));
        assertEquals(R.drawable.bg_main, icon(activity, R.id.mainImageViewPicture));
    }

    @Test
    public void helpIconShowsTheRowsTitleAndSummary() {
        MainActivity activity = launch();
        clickForDialog(activity, R.id.mainImageViewSmartAlertHelp);
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.pref_smartalert_title), dialog.getTitle().toString());
        assertEquals(app.getString(R.string.pref_smartalert_summary), dialog.getMessage().toString());
    }

    @Test
    public void statusLineShowsWhatWasWrittenWithinASecond() throws Exception {
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.mainTextViewStatus).getVisibility());
        Application.writeMainStatus(app, "Alert 1/3", "1 missed call(s)");
        Thread.sleep(1800);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainTextViewStatus).getVisibility());
        assertTrue(text(activity, R.id.mainTextViewStatus).endsWith(" ... Alert 1/3\n1 missed call(s)"));
    }

    @Test
    public void optionsMenuOpensAppInfoSettingsSmsAndTheStore() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_appinfo);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        TextView info = (TextView) ((android.view.ViewGroup) aboutActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Smart Missed Call Alert\nVersion 3.8.3 (83)", info.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_recommend_through_sms);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith("market://details?id=com.lanvivel.incallalert"));
        shadowOf(activity).clickMenuItem(R.id.action_go_to_appstore);
        assertEquals("http://market.android.com/details?id=com.lanvivel.incallalert", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void debugToolsShowTheTraceAndStartTheTestEvents() {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayoutDebug).getVisibility());
            L.Trace.add(app, "Test", "traced line");
            activity.findViewById(R.id.mainButtonViewTrace).performClick();
            assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Test traced line"));

            shadowOf(app).clearStartedServices();
            int[] buttons = { R.id.mainButtonTestCall, R.id.mainButtonTestSms, R.id.mainButtonTestMms, R.id.mainButtonTestSmsX };
            String[] events = { Str.incoming, Str.sms, Str.mms, Str.sms_x };
            for (int i = 0; i < buttons.length; i++) {
                ((Button) activity.findViewById(buttons[i])).performClick();
                Intent started = shadowOf(app).getNextStartedService();
                assertEquals(ScreenEventService.class.getName(), started.getComponent().getClassName());
                assertEquals(events[i], started.getStringExtra(Str.event));
                assertTrue(started.getBooleanExtra("userInteractiveFlag", false));
            }
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void finishingTheMainScreenShowsTheOtherAppsScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().finish();
        controller.pause();
        assertEquals(SelfAdsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
