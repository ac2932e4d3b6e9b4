package com.lanvivel.incallalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Receives the phone's call and message events and hands them to ScreenEventService: a ringing
 * call, a received SMS (unless it is the remote control message) and an MMS WAP push.
 */
public class EventReceiver extends BroadcastReceiver {
    final String TAG = "EventReceiver";

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        Log.d( TAG, "onReceive(): action=" + action );
        SmartManagerService.checkAndStart( context );

        if ( TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals( action ) ) {
            String state = intent.getStringExtra( TelephonyManager.EXTRA_STATE );
            if ( TelephonyManager.EXTRA_STATE_RINGING.equals( state ) ) {
                ScreenEventService.control( context, Str.start, Str.incoming, false );
            }
        } else if ( Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals( action ) ) {
            String text = "";
            for ( SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent( intent ) ) {
                text += message.getMessageBody();
            }
            if ( Application.isRemoteControlMessage( context, text ) ) {
                ScreenEventService.remoteControl( context, TAG );
            } else {
                ScreenEventService.control( context, Str.start, Str.sms, false );
            }
        } else if ( Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals( action ) ) {
            ScreenEventService.control( context, Str.start, Str.mms, false );
        }
    }
}
