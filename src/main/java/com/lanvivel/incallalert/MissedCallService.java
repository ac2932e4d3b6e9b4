package com.lanvivel.incallalert;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanvivel.library.LanvivelPowerKeyEvent;
import com.lanvivel.library.LanvivelRingtone3;
import com.lanvivel.library.LanvivelSensorOrientation;

/**
 * Runs the alerts for missed calls and unread messages: a foreground notification, then up to
 * alertCount alerts alertInterval apart, each playing the action of the phone state (default,
 * face down or face up) and showing MissedCallActivity, which reports back through a Messenger.
 */
public class MissedCallService extends Service {
    final String TAG = "MissedCallService";
    private static final String EXTRA_ALERT_INTERVAL = "alertInterval";

    private Context mThis = this;
    private LanvivelRingtone3 mRingtone = null;
    private NotificationCompat.Builder mBuilder = null;
    private String[] mInfo = null;
    private int mMissedCallCount = 0;
    private int mMissedSmsCount = 0;
    private int mMissedMmsCount = 0;
    private int mAlertCount = 0;
    private int mRemainCount = 0;
    private long mAlertInterval = 0;
    /** The alert screen is up and has reported neither MSG_ALERT_TIME_EXPIRED nor MSG_ALERT_STOP. */
    private boolean mAlertOpen = false;

    private Handler mAlertQueue = new Handler();
    private Runnable mNextAlert = new Runnable() {
        @Override
        public void run() {
            startAlert();
        }
    };

    private LanvivelSensorOrientation mOrientation = new LanvivelSensorOrientation( SensorManager.SENSOR_DELAY_UI ) {
        @Override
        public void onChanged( boolean success, float azimut, float pitch, float roll ) {
            stop( mThis );
            playAlert( success ? getPhoneState( pitch, roll ) : Application.REASON_CODE_DEFAULT );
        }
    };

    private LanvivelPowerKeyEvent mPowerKeyEvent = new LanvivelPowerKeyEvent() {
        @Override
        public void onPowerKeyEvent( boolean bLocked ) {
            if ( bLocked && L.Pref.getBoolean( mThis, getString( R.string.pref_powerkeyflag ), false ) ) {
                L.Trace.add( mThis, TAG, "sound stopped: reason=" + Application.REASON_CODE_POWERKEY_EVENT );
                mRingtone.stop();
            }
        }

        @Override
        public void onUnlockScreenEvent() {
            if ( L.Pref.getBoolean( mThis, getString( R.string.pref_unlockscreenflag ), false ) ) {
                closeAlerts( getString( R.string.status_alert_stopped ) );
            }
        }
    };

    private Messenger mMessenger = new Messenger( new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            switch ( msg.what ) {
                case Application.MSG_REGISTER:
                    Log.d( TAG, "alert screen registered" );
                    break;
                case Application.MSG_ALERT_TICK:
                    mRingtone.replay();
                    break;
                case Application.MSG_ALERT_TIME_EXPIRED:
                    alertExpired();
                    break;
                case Application.MSG_ALERT_STOP:
                    closeAlerts( getString( R.string.status_alert_closed ) );
                    break;
                default:
                    super.handleMessage( msg );
                    break;
            }
        }
    } );

    /**
     * Str.start begins the alerts for the three counts, alertCount times, alertInterval ms apart,
     * replacing any running ones; Str.stop ends them and removes the notification.
     */
    static void control( Context context, String action, long missedCallCount, long missedSmsCount, long missedMmsCount, long alertCount, long alertInterval, String tag ) {
        Intent intent = new Intent( context, MissedCallService.class );
        if ( action.equals( Str.stop ) ) {
            context.stopService( intent );
        } else {
            L.Trace.add( context, tag, "alert: calls=" + missedCallCount + ", sms=" + missedSmsCount + ", mms=" + missedMmsCount
                    + ", count=" + alertCount + ", interval=" + alertInterval );
            intent.putExtra( Str.missedCallCount, (int) missedCallCount );
            intent.putExtra( Str.missedSmsCount, (int) missedSmsCount );
            intent.putExtra( Str.missedMmsCount, (int) missedMmsCount );
            intent.putExtra( Str.alertCount, (int) alertCount );
            intent.putExtra( EXTRA_ALERT_INTERVAL, alertInterval );
            context.startService( intent );
        }
    }

    /**
     * Face up or face down when pitch and roll lie within Z_THRESHOLD_DEGREE of flat, else the
     * default state.
     */
    static int getPhoneState( float pitch, float roll ) {
        if ( Math.abs( pitch ) <= Application.Z_THRESHOLD_DEGREE ) {
            if ( Math.abs( roll ) <= Application.Z_THRESHOLD_DEGREE ) {
                return Application.REASON_CODE_FRONT_UP;
            }
            if ( Math.abs( roll ) >= 180 - Application.Z_THRESHOLD_DEGREE ) {
                return Application.REASON_CODE_FRONT_DOWN;
            }
        }
        return Application.REASON_CODE_DEFAULT;
    }

    @Override
    public IBinder onBind( Intent intent ) {
        return mMessenger.getBinder();
    }

    /**
     * The alert screen went away without reporting (it closed itself on a pause): its alert ends
     * as on expiry. True, so that the unbind of each later alert screen comes here too.
     */
    @Override
    public boolean onUnbind( Intent intent ) {
        if ( mAlertOpen ) {
            alertExpired();
        }
        return true;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        mMissedCallCount = intent.getIntExtra( Str.missedCallCount, 0 );
        mMissedSmsCount = intent.getIntExtra( Str.missedSmsCount, 0 );
        mMissedMmsCount = intent.getIntExtra( Str.missedMmsCount, 0 );
        mAlertCount = intent.getIntExtra( Str.alertCount, 0 );
        mRemainCount = mAlertCount;
        mAlertInterval = intent.getLongExtra( EXTRA_ALERT_INTERVAL, 0 );
        mInfo = Application.displayMissedCallInfo( this, mMissedCallCount, mMissedSmsCount, mMissedMmsCount );

        if ( mRingtone == null ) {
            mRingtone = new LanvivelRingtone3( this, Application.ID_MISSED_CALL, this );
            Intent mainIntent = new Intent( this, MainActivity.class );
            mainIntent.putExtra( Str.event, Str.stop );
            mainIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            mBuilder = new NotificationCompat.Builder( this )
                    .setSmallIcon( R.mipmap.ic_launcher )
                    .setOngoing( true )
                    .setContentIntent( PendingIntent.getActivity( this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT ) );
            mPowerKeyEvent.start( this, false );
        } else {
            mRingtone.stop();
            mOrientation.stop( this );
            mAlertQueue.removeCallbacks( mNextAlert );
        }
        mBuilder.setContentTitle( mInfo[0] ).setContentText( mInfo[1] );
        mRingtone.create( mBuilder );
        startAlert();
        return START_NOT_STICKY;
    }

    /**
     * Reads the phone state from the orientation sensors, when there are any, then plays.
     */
    private void startAlert() {
        if ( mOrientation.isAvailable( this ) ) {
            mOrientation.start( this, Application.Z_THRESHOLD_TIME );
        } else {
            playAlert( Application.REASON_CODE_DEFAULT );
        }
    }

    private void playAlert( int reasonCode ) {
        int keyId = R.string.pref_phonestate_default;
        int defaultAction = Application.DEF_PHONESTATE_DEFAULT;
        if ( reasonCode == Application.REASON_CODE_FRONT_DOWN ) {
            keyId = R.string.pref_phonestate_facedown;
            defaultAction = Application.DEF_PHONESTATE_FACEDOWN;
        } else if ( reasonCode == Application.REASON_CODE_FRONT_UP ) {
            keyId = R.string.pref_phonestate_faceup;
            defaultAction = Application.DEF_PHONESTATE_FACEUP;
        }
        boolean[] action = Application.actionArray( L.Pref.getInt( this, getString( keyId ), defaultAction ) );
        int volumeLimit = Integer.parseInt( L.Pref.getString( this, getString( R.string.pref_alertvolumelimit ), Application.DEF_MAX_VOLUME ) );
        String ringtone = L.Pref.getString( this, getString( R.string.pref_ringtone ), null );
        int ringtoneType = L.Pref.getInt( this, getString( R.string.pref_ringtonetype ), RingtoneManager.TYPE_RINGTONE );
        mRingtone.play( volumeLimit, volumeLimit, mBuilder, ringtone, ringtoneType, action[0], action[1], action[2], false );

        String alertNumber = ( mAlertCount - mRemainCount + 1 ) + "/" + mAlertCount;
        L.Trace.add( this, TAG, "alert " + alertNumber + ": reason=" + reasonCode + ", melody=" + action[0] + ", vibrate=" + action[1] + ", flash=" + action[2] );
        Application.writeMainStatus( this, getString( R.string.status_alert ) + " " + alertNumber, mInfo[1] );

        int alertDuration = Integer.parseInt( L.Pref.getString( this, getString( R.string.pref_smartalert ), "30" ) );
        mAlertOpen = true;
        MissedCallActivity.control( this, alertDuration, mMissedCallCount, mMissedSmsCount, mMissedMmsCount, mAlertCount, mRemainCount );
    }

    /**
     * The alert screen timed out or went away: the next alert follows after the interval, until none
     * is left.
     */
    private void alertExpired() {
        mAlertOpen = false;
        mRingtone.stop();
        mRemainCount--;
        if ( mRemainCount > 0 ) {
            L.Trace.add( this, TAG, "next alert in " + mAlertInterval + " ms" );
            mAlertQueue.postDelayed( mNextAlert, mAlertInterval );
        } else {
            finishAlerts( getString( R.string.status_alert_done ) );
        }
    }

    /**
     * The user has seen the alert: what it counted is not alerted again.
     */
    private void closeAlerts( String status ) {
        mAlertOpen = false;
        mRingtone.stop();
        Application.updateCallLogLastTimeFromFileDB( this, 0 );
        Application.updateSmsLastTimeFromFileDB( this, 0 );
        Application.updateMmsLastTimeFromFileDB( this, 0 );
        finishAlerts( status );
    }

    private void finishAlerts( String status ) {
        L.Trace.add( this, TAG, status );
        Application.writeMainStatus( this, status, mInfo[1] );
        stopSelf();
    }

    @Override
    public void onDestroy() {
        mAlertQueue.removeCallbacks( mNextAlert );
        mOrientation.stop( this );
        if ( mRingtone != null ) {
            L.Trace.add( this, TAG, "stopped" );
            mRingtone.destroy();
            mPowerKeyEvent.stop();
        }
        super.onDestroy();
    }
}
