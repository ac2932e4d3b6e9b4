/*
 * Checks the sound, vibration, torch and wake-lock helpers against Robolectric's audio, vibrator,
 * notification and power shadows. setUp reads the ring stream's maximum and sets the ring volume
 * to 2 before each test, so each ringtone check measures a raise from 2 and a return to 2 after
 * stop. The ringtone tests call play with a step percentage, a limit percentage, a notification
 * builder and flags. They then read the volume, the vibration pattern and the posted notification,
 * and compare the integer results of play and replay. The three ringtone classes post under their
 * own notification ids 7, 8 and 9.
 */
package com.lanvivel.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ringtone, vibration, flash and wake lock helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private android.app.Application app;
    private AudioManager audio;
    /**
     * Upper bound of the ring stream, used to compute expected volumes without assuming a
     * particular maximum.
     */
    private int max;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
    }

    private ShadowVibrator vibrator() {
        return shadowOf(app.getSystemService(Vibrator.class));
    }

    private NotificationCompat.Builder builder() {
        return new NotificationCompat.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Missed call");
    }

    @Test
    public void ringtoneRaisesTheVolumeByThePercentUpToTheLimitAndRestoresIt() {
        LanvivelRingtone ringtone = new LanvivelRingtone(app, 7, null);
        assertEquals(0, ringtone.play(50, 100, builder(), null, RingtoneManager.TYPE_RINGTONE, true, true, false));
        // The expected volume is 2 plus 50 percent of max, rounded half up and capped at max: with
        // a maximum of 7, (int)(3.5 + 0.5) is 4, so the volume goes from 2 to 6.
        assertEquals(Math.min(max, 2 + (int) (max * 0.5 + 0.5)), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertArrayEquals(new long[] { 0, 3000, 2000 }, vibrator().getPattern());
        assertEquals("Missed call", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        // A second play while the first is still sounding returns -2.
        assertEquals(-2, ringtone.play(50, 100, builder(), null, RingtoneManager.TYPE_RINGTONE, true, true, false));
        assertEquals(-3, ringtone.replay()); // only notification sounds replay

        // stop returns true only while something is playing: it puts the ring volume back to 2 and
        // cancels vibration, and the next stop returns false.
        assertTrue(ringtone.stop());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(vibrator().isCancelled());
        assertFalse(ringtone.stop());

        // the limit caps the raise; silent mode plays nothing
        ringtone.play(100, 50, builder(), null, RingtoneManager.TYPE_RINGTONE, true, false, false);
        // A step of 100 percent would reach 2 plus max, but the 50 percent limit caps the volume
        // at max * 0.5 rounded half up, which is 4 for a maximum of 7.
        assertEquals((int) (max * 0.5 + 0.5), audio.getStreamVolume(AudioManager.STREAM_RING));
        ringtone.destroy();
        assertEquals(null, shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // In silent mode play returns 1, and the volume reads 2 again, so the raised level from
        // the previous play does not remain.
        assertEquals(1, ringtone.play(50, 100, builder(), null, RingtoneManager.TYPE_RINGTONE, true, true, false));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(ringtone.stop());

        // a notification sound in silent mode replays nothing either
        ringtone.play(50, 100, builder(), null, RingtoneManager.TYPE_NOTIFICATION, true, true, false);
        // replay returns 0 here, yet the vibrator stays idle, because silent mode still holds back
        // the repeat.
        assertEquals(0, ringtone.replay());
        assertFalse(vibrator().isVibrating());
        assertTrue(ringtone.stop());

        // a step that rounds to nothing keeps the volume
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ringtone.play(1, 100, builder(), null, RingtoneManager.TYPE_RINGTONE, true, false, false);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void ringtone2VibratesInVibrateModeAndReplaysNotificationSounds() {
        LanvivelRingtone2 ringtone = new LanvivelRingtone2(app, 8, null);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // In vibrate mode a notification-type play with the first flag off still returns 0 and
        // uses the short pattern {0, 200, 50, 200, 50}, and replay sets the vibrator going again.
        assertEquals(0, ringtone.play(0, 100, builder(), null, RingtoneManager.TYPE_NOTIFICATION, false, true, false));
        assertArrayEquals(new long[] { 0, 200, 50, 200, 50 }, vibrator().getPattern());
        assertEquals(0, ringtone.replay());
        assertTrue(vibrator().isVibrating());
        assertTrue(ringtone.stop());
        assertTrue(vibrator().isCancelled());

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Silent mode makes play return 1 for LanvivelRingtone2 as well.
        assertEquals(1, ringtone.play(0, 100, builder(), null, RingtoneManager.TYPE_NOTIFICATION, false, true, false));
        assertEquals(0, ringtone.replay());
        assertFalse(vibrator().isVibrating()); // silent mode replays nothing
        ringtone.destroy();
        assertEquals(null, shadowOf(app.getSystemService(NotificationManager.class)).getNotification(8));

        // a step that rounds to nothing keeps the volume
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ringtone.play(1, 100, builder(), null, RingtoneManager.TYPE_RINGTONE, true, false, false);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void ringtone3RespectsSilentModeUnlessToldToIgnoreItAndRestoresTheMode() {
        LanvivelRingtone3 ringtone = new LanvivelRingtone3(app, 9, null);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Without the last flag, silent mode holds: the ringer mode stays silent and nothing
        // vibrates.
        ringtone.play(100, 100, builder(), null, RingtoneManager.TYPE_RINGTONE, true, true, false, false);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(vibrator().isVibrating());
        assertTrue(ringtone.stop());

        // With only the last flag changed, the ringer switches to normal, the volume rises to max
        // (2 plus 100 percent, capped at the 100 percent limit) and the pattern is {0, 2000,
        // 2000}. stop then restores both the silent mode and the volume of 2.
        ringtone.play(100, 100, builder(), null, RingtoneManager.TYPE_RINGTONE, true, true, false, true);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertArrayEquals(new long[] { 0, 2000, 2000 }, vibrator().getPattern());
        assertTrue(ringtone.stop());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));

        // vibration alone puts the ringer into vibrate mode
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ringtone.play(100, 100, builder(), null, RingtoneManager.TYPE_RINGTONE, false, true, false, false);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The volume stays 2 because only vibration was asked for.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(ringtone.stop());

        // a step that rounds to nothing keeps the volume
        ringtone.play(1, 100, builder(), null, RingtoneManager.TYPE_RINGTONE, true, false, false, false);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(ringtone.stop());

        // a notification sound in silent mode replays nothing
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ringtone.play(100, 100, builder(), null, RingtoneManager.TYPE_NOTIFICATION, true, true, false, false);
        assertEquals(0, ringtone.replay());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void vibrateIgnoresASecondStartUntilStopped() {
        LanvivelVibrate vibrate = new LanvivelVibrate();
        vibrate.start(app, vibrate.TYPE_RINGTONE);
        // The first start holds: the notification start is ignored and the ringtone pattern
        // remains until stop, after which the notification pattern is accepted.
        vibrate.start(app, vibrate.TYPE_NOTIFICATION);
        assertArrayEquals(new long[] { 0, 2000, 2000 }, vibrator().getPattern());
        vibrate.stop(app);
        vibrate.start(app, vibrate.TYPE_NOTIFICATION);
        assertArrayEquals(new long[] { 0, 200, 50, 200, 50 }, vibrator().getPattern());
    }

    @Test
    public void ringbacktonePlaysOnOneStreamAtATime() {
        LanvivelRingbacktone tone = new LanvivelRingbacktone(com.lanvivel.incallalert.R.raw.t_vip_list);
        assertTrue(tone.play(app, true));
        // A second play while the tone is on returns false whatever its flag; after stop the same
        // call succeeds.
        assertFalse(tone.play(app, false));
        tone.stop(app);
        assertTrue(tone.play(app, false));
    }

    @Test
    public void flashBlinksTheTorchUntilStoppedAndReleasesTheCamera() throws Exception {
        LanvivelFlash flash = new LanvivelFlash(2, 1, 1);
        assertTrue(flash.start());
        assertFalse(flash.start()); // the camera is already held
        // The real sleep and the looper idle let the blinking run before stop, which must give the
        // camera back for the third start to succeed.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        flash.stop();
        assertTrue(flash.start()); // stop released the camera
        flash.stop();
    }

    @Test
    public void wakeLockIsHeldOnceAndReleasedOnce() {
        LanvivelWakeLock wakeLock = new LanvivelWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test");
        assertTrue(wakeLock.acquire(app));
        // acquire returns true only when the lock is not already held; after release the shadow's
        // latest wake lock reports not held.
        assertFalse(wakeLock.acquire(app));
        wakeLock.release(app);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        wakeLock.release(app); // already released: no under-lock error
    }
}
