package com.lanvivel.incallalert;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

/**
 * Takes a call or message event and, once the phone is idle and its screen is off, counts the
 * missed calls and unread messages and starts MissedCallService when there is any. It gives up
 * when the screen stays on past Application.isExceedScreenOffTimeout, then stops.
 */
public class ScreenEventService extends Service {
    final String TAG = "ScreenEventService";
    private static final String EXTRA_USER_INTERACTIVE = "userInteractiveFlag";

    /**
     * When the first event that passed the settings came; 0 while no event waits.
     */
    private long mStartTime = 0;

    private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            checkAndAlert();
        }
    };

    /**
     * action Str.start hands event (Str.incoming, Str.sms, Str.mms or Str.sms_x) to the service;
     * Str.stop stops it.
     */
    static void control( Context context, String action, String event, boolean userInteractiveFlag ) {
        Intent intent = new Intent( context, ScreenEventService.class );
        if ( action.equals( Str.stop ) ) {
            context.stopService( intent );
        } else {
            intent.putExtra( Str.event, event );
            intent.putExtra( EXTRA_USER_INTERACTIVE, userInteractiveFlag );
            context.startService( intent );
        }
    }

    /**
     * The remote control message came (Application.isRemoteControlMessage has switched the
     * service flag off): every alert stops and the main screen comes up showing the flag.
     */
    static void remoteControl( Context context, String tag ) {
        L.Trace.add( context, tag, "remote control message: service OFF" );
        Application.writeMainStatus( context, context.getString( R.string.status_no_alert ), context.getString( R.string.status_remote_control ) );
        MissedCallService.control( context, Str.stop, 0L, 0L, 0L, 0L, 0L, tag );
        control( context, Str.stop, "", false );
        Application.informVibration( context );
        Application.controlMainActivity( context, Str.updateServiceFlag );
    }

    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        String event = intent.getStringExtra( Str.event );
        boolean userInteractiveFlag = intent.getBooleanExtra( EXTRA_USER_INTERACTIVE, false );
        L.Trace.add( this, TAG, "start: event=" + event + ", user=" + userInteractiveFlag );

        if ( event.equals( Str.sms_x ) ) {
            String text = L.Pref.getString( this, getString( R.string.pref_remotecontrolmessage ), "" );
            if ( Application.isRemoteControlMessage( this, text ) ) {
                remoteControl( this, TAG );
                return START_NOT_STICKY;
            }
        }

        int choice = event.equals( Str.incoming ) ? 0 : 1;
        if ( Application.checkRunFlag( this, choice, userInteractiveFlag ) == false ) {
            L.Trace.add( this, TAG, "no alert by the settings: event=" + event );
            // An earlier event that still waits keeps the service.
            if ( mStartTime == 0 ) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        if ( mStartTime == 0 ) {
            mStartTime = System.currentTimeMillis();
            IntentFilter filter = new IntentFilter( Intent.ACTION_SCREEN_OFF );
            filter.addAction( TelephonyManager.ACTION_PHONE_STATE_CHANGED );
            registerReceiver( mScreenEventReceiver, filter );
        }
        checkAndAlert();
        return START_NOT_STICKY;
    }

    private void checkAndAlert() {
        if ( Application.isExceedScreenOffTimeout( this, mStartTime ) ) {
            L.Trace.add( this, TAG, "gave up: the screen stayed on" );
            Application.writeMainStatus( this, getString( R.string.status_no_alert ), getString( R.string.status_screen_stayed_on ) );
            stopSelf();
            return;
        }
        if ( L.Sys.isPhoneIdle( this ) == false || L.Sys.isScreenOn( this ) ) {
            return; // wait for the next screen off or phone state change
        }

        String[] extraNumbers = L.Pref.getString( this, getString( R.string.pref_extranumber ), Application.getExtraNumbers( this ) ).split( "[,\\s]+" );
        long calls = 0, sms = 0, mms = 0;
        if ( L.Pref.getBoolean( this, getString( R.string.pref_callflag ), false ) ) {
            calls = Application.l.phone.getMissedCallCount( this, Application.l.filedb.getLong( this, Str.callloglasttime, 0 ) );
        }
        if ( L.Pref.getBoolean( this, getString( R.string.pref_xmsflag ), false ) ) {
            sms = Application.l.sms.getUnreadCount( this, Application.l.filedb.getLong( this, Str.smslasttime, 0 ), extraNumbers );
            mms = Application.l.mms.getUnreadCount( this, Application.l.filedb.getLong( this, Str.mmslasttime, 0 ), extraNumbers );
        }
        L.Trace.add( this, TAG, "counted: calls=" + calls + ", sms=" + sms + ", mms=" + mms );

        if ( calls + sms + mms > 0 ) {
            long alertCount = Long.parseLong( L.Pref.getString( this, getString( R.string.pref_alertcount ), "3" ) );
            long alertInterval = Long.parseLong( L.Pref.getString( this, getString( R.string.pref_alertinterval ), "1" ) ) * 60 * 1000;
            MissedCallService.control( this, Str.start, calls, sms, mms, alertCount, alertInterval, TAG );
        } else {
            Application.writeMainStatus( this, getString( R.string.status_no_alert ), getString( R.string.status_nothing_new ) );
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if ( mStartTime != 0 ) {
            unregisterReceiver( mScreenEventReceiver );
        }
        super.onDestroy();
    }
}
