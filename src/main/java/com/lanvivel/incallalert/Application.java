/*
 * Static helpers shared by the alert app: action bit flags, reason and message codes, the gate
 * that decides whether an alert may run, text formatting for missed counts, sleep windows and
 * ringtone titles, and small UI setters for images and action icons. Sleep windows travel as an
 * "HHMM-HHMM" string: getSleepTimeFromAlertDialog builds it from four spinners,
 * putSleepTimeOnAlertDialog and displaySleepTime parse it back, and checkRunFlag passes its two
 * halves to l.time.getCurrentTimeInRange. checkRunFlag reports through writeMainStatus, which
 * overwrites the pref_mainstatus preference with the reason no action was taken.
 */
package com.lanvivel.incallalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanvivel.library.LanvivelLibrary;

import java.util.Locale;

public class Application {

    static String TAG = Application.class.getSimpleName();

    public static final String DEF_MAX_VOLUME = "100";
    public static final String DEF_MIN_VOLUME = "0";
    public static final int DEF_PHONESTATE_FACEDOWN     = 0;
    public static final int DEF_PHONESTATE_FACEUP       = 2;
    /**
     * Bit flags OR-ed into one action value and split back by actionArray; the default of 3 is
     * melody (1) plus vibrate (2), with flash (4) off.
     */
    public static final int DEF_PHONESTATE_BIT_MELODY   = 1;
    public static final int DEF_PHONESTATE_BIT_VIBRATE  = 2;
    public static final int DEF_PHONESTATE_BIT_FLASH    = 4;
    public static final int DEF_PHONESTATE_DEFAULT      = 3;
    /**
     * The message codes further down reuse 1000 and 1001, so a handler must not mix these reason
     * codes with them.
     */
    public static final int REASON_CODE_DEFAULT         = 1000;
    public static final int REASON_CODE_FRONT_DOWN      = 1001;
    public static final int REASON_CODE_FRONT_UP        = 1002;
    public static final int REASON_CODE_POWERKEY_EVENT  = 1003;
    public static final float Z_THRESHOLD_DEGREE        = ( 15.0f ); // degree
    public static final int Z_THRESHOLD_TIME            = 2000; // mili-second.
    /**
     * Default sleep window in the HHMM-HHMM form read by displaySleepTime and
     * putSleepTimeOnAlertDialog; here it runs from 22:00 to 08:00, with the start later than the
     * end.
     */
    public static final String DEF_SLEEPTIME = "2200-0800";

    /**
     * True when the app's ApplicationInfo carries FLAG_DEBUGGABLE; isExceedScreenOffTimeout uses
     * this to shrink its timeout.
     */
    static boolean isDebugMode( Context context ) {
        int nRet = (context.getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE);
        return ( nRet != 0 ) ? true : false;
    }
    /**
     * Compares the device's Settings.Secure.ANDROID_ID with a fixed identifier string.
     */
    static boolean isTestDevice( Context context ) {
        String android_id = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
        if ( android_id.equals( "TEST_DEVICE_ANDROID_ID" ) == true ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns a two-element array, a title at index 0 and a detail line at index 1. SMS and MMS
     * counts are summed into one message count, and the branch depends on whether the call and
     * message counts are zero or positive. Example: 2 calls, 1 SMS and 3 MMS take the second
     * branch, giving the call format with 2 joined by ", " to the message format with 4.
     */
    static String[] displayMissedCallInfo( Context context, long missedCallCount, long missedSmsCount, long missedMmsCount ) {
        String info[] = { "", "" };
        long missedXmsCount = missedSmsCount + missedMmsCount;

        if ( missedCallCount > 0 && missedXmsCount == 0 ) {
            info[0] = context.getString( R.string.notification_call_reminder );
            info[1] = String.format( Locale.KOREA, context.getString( R.string.notification_call_reminder_format ), missedCallCount );
        } else if ( missedCallCount > 0 && missedXmsCount > 0 ) {
            info[0] = context.getString( R.string.notification_call_message_reminder );
            info[1] = String.format( Locale.KOREA, context.getString( R.string.notification_call_reminder_format ), missedCallCount ) + ", "
                    + String.format( Locale.KOREA, context.getString( R.string.notification_message_reminder_format ), missedXmsCount );
        } else if ( missedCallCount == 0 && missedXmsCount > 0 ) {
            info[0] = context.getString( R.string.notification_message_reminder );
            info[1] = String.format( Locale.KOREA, context.getString( R.string.notification_message_reminder_format ), missedXmsCount );
        } else { // CallCount == 0 && MessageCount == 0
            // This fallback uses literal text instead of string resources.
            info[0] = "전화문자없음";
            info[1] = String.format( Locale.KOREA, "착신전화 또는 문자가 없습니다." );
        }
        return info;
    }
    /**
     * A lastTime of 0 is a sentinel meaning "not supplied": the value is then read from
     * l.sms.getLastTime and stored under the Str.smslasttime key.
     */
    static void updateSmsLastTimeFromFileDB( Context context, long lastTime ) {
        if ( lastTime == 0 ) {
            lastTime = l.sms.getLastTime( context );
        }
        Log.e( TAG, "updateSmsLastTimeFromFileDB(): lastTime=" + lastTime );
        l.filedb.putLong( context, Str.smslasttime, lastTime );
    }
    /**
     * Same zero-sentinel pattern as the SMS variant, with l.mms as the source and Str.mmslasttime
     * as the key.
     */
    static void updateMmsLastTimeFromFileDB( Context context, long lastTime ) {
        if ( lastTime == 0 ) {
            lastTime = l.mms.getLastTime( context );
        }
        Log.e( TAG, "updateMmsLastTimeFromFileDB(): lastTime=" + lastTime );
        l.filedb.putLong( context, Str.mmslasttime, lastTime );
    }
    /**
     * Same zero-sentinel pattern, with l.phone.getLastCallLogTime as the source and
     * Str.callloglasttime as the key.
     */
    static void updateCallLogLastTimeFromFileDB( Context context, long lastTime ) {
        if ( lastTime == 0 ) {
            lastTime = l.phone.getLastCallLogTime( context );
        }
        Log.e( TAG, "updateCallLogLastTimeFromFileDB(): lastTime=" + lastTime );
        l.filedb.putLong( context, Str.callloglasttime, lastTime );
    }
    /**
     * Starts MainActivity with the event as the Str.event extra. NEW_TASK is needed when context
     * is not an Activity, for example a service or receiver. SINGLE_TOP delivers the intent to an
     * instance already on top through onNewIntent instead of creating a new one.
     */
    static void controlMainActivity( Context context, String event ) {
        Log.e( TAG, "controlMainActivity()" );
        Intent intentActivity = new Intent( context, MainActivity.class );
        intentActivity.putExtra( Str.event, event );
        intentActivity.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        context.startActivity( intentActivity );
    }
    /**
     * Checks run in order: the master service flag, then the sleep window, then a per-kind flag
     * chosen by choice (0 reads pref_callflag, 1 reads pref_xmsflag, and any other value skips
     * this step). Each later check runs only while runFlag is still true. When a check fails and
     * userInteractiveFlag is set, the reason is recorded through writeMainStatus with the matching
     * preference title.
     */
    static boolean checkRunFlag( Context context, int choice, boolean userInteractiveFlag ) {
        boolean runFlag = false;
        boolean flag = L.Pref.getBoolean( context, context.getString( R.string.pref_serviceflag ), false );
        Log.e( TAG, "checkrunFlag(): serviceflag=" + flag );
        if ( flag == false ) {
            if ( userInteractiveFlag ) {
                writeMainStatus( context, context.getString( R.string.status_no_action_by_settings ), context.getString( R.string.pref_serviceflag_title ) );
            }
        } else {
            runFlag = true;

            // Check a value of sleepflag
            flag = L.Pref.getBoolean( context, context.getString( R.string.pref_sleepflag ), false );
            Log.e( "MainService", "startMissedCallAlert(): sleepflag=" + flag );
            if ( flag ) {
                String sleepTime = L.Pref.getString( context, context.getString( R.string.pref_sleeptime ), "" );
                Log.d( TAG, "checkrunFlag(): sleeptime=" + sleepTime );
                // An empty stored sleep time skips the window check. A non-empty value must
                // contain a '-', otherwise sTime[1] is out of bounds.
                if ( sleepTime.equals("") == false ) {
                    String[] sTime = sleepTime.split( "-" );
                    String curTime = l.time.getCurrentTimeInRange( sTime[0], sTime[1] );
                    Log.d( TAG, "checkrunFlag(): start=" + sTime[0] + " current=" + curTime + " end=" + sTime[1] );
                    // Any non-empty result from getCurrentTimeInRange is treated as "now lies
                    // inside the window" and blocks the alert.
                    if ( curTime.equals("") == false ) {
                        Log.e( TAG, "checkrunFlag(): sleep mode runs !!!" );

                        if ( userInteractiveFlag ) {
                            writeMainStatus( context, context.getString( R.string.status_no_action_by_settings ), context.getString( R.string.pref_sleepflag_title ) );
                        }

                        if ( MainActivity.mResumeFlag == false && userInteractiveFlag ) {
                            L.Util.ImageToast( context, context.getString( R.string.toast_sleeptime_on ), Toast.LENGTH_SHORT, Gravity.CENTER, R.mipmap.ic_launcher );
                        }
                        runFlag = false;
                    }
                }
            }
        }

        if ( runFlag && choice == 0 ) {
            flag = L.Pref.getBoolean( context, context.getString( R.string.pref_callflag ), false );
            Log.d( TAG, "checkrunFlag(): callflag=" + flag );
            if ( flag == false ) {
                runFlag = false;
                if ( userInteractiveFlag ) {
                    writeMainStatus( context, context.getString( R.string.status_no_action_by_settings ), context.getString( R.string.pref_callflag_title ) );
                }
            }
        } else if ( runFlag && choice == 1 ) {
            flag = L.Pref.getBoolean( context, context.getString( R.string.pref_xmsflag ), false );
            Log.d( TAG, "checkrunFlag(): xmsflag=" + flag );
            if ( flag == false ) {
                runFlag = false;
                if ( userInteractiveFlag ) {
                    writeMainStatus( context, context.getString( R.string.status_no_action_by_settings ), context.getString( R.string.pref_xmsflag_title ) );
                }
            }
        }
        return runFlag;
    }

    /**
     * A single LanvivelLibrary instance, created when the class loads; its sub-objects (filedb,
     * sms, mms, phone, time, string) are reached through it.
     */
    static public LanvivelLibrary l = new LanvivelLibrary();
    public static final String DEF_FILE_NAME_USER_PICTURE = "LanvivelUserPicture.jpg";
    public static final int REQ_CODE_PICK_IMAGE  = 1;
    public static final int REQ_CODE_CROP_IMAGE  = 2;
    public static final int REQ_CODE_PICK_RINGTONE  = 3;

    public static final int MSG_REGISTER = 1000;
    public static final int MSG_UNREGISTER = 1001;

    public static final int MSG_ALERT_TIME_EXPIRED = 1010;
    public static final int MSG_ALERT_STOP  = 1011;
    public static final int MSG_ALERT_TICK  = 1012;

    static public boolean mSelfBannerClicked = false;

    /**
     * Shows the user picture whose path is stored under Str.userPictureFilePath. The default
     * drawable is used when no path is stored or when BitmapFactory.decodeFile returns null for a
     * missing or unreadable file. The missed-call view defaults to bg_missed_call; every other
     * view defaults to bg_main.
     */
    static public void setImageView( Activity context, int viewId ) {
        ImageView imageView = (ImageView)context.findViewById( viewId );
        int nDefaultImageResourceId = R.drawable.bg_main;
        if      ( viewId == R.id.missedCallImageViewPicture ) {
            nDefaultImageResourceId = R.drawable.bg_missed_call;
        }

        String filePath = l.filedb.getString( context, Str.userPictureFilePath, "" );
        if ( filePath.equals("") ) {
            imageView.setImageResource( nDefaultImageResourceId );
        } else {
            Bitmap selectedImage = BitmapFactory.decodeFile( filePath );
            if ( selectedImage == null ) {
                imageView.setImageResource( nDefaultImageResourceId );
            } else {
                imageView.setImageBitmap( selectedImage );
            }
        }
    };

    /**
     * True once more than timeout plus margin has passed since startTime. Normally that is 10
     * minutes plus 1 minute, 660000 ms; debuggable builds use 30 seconds with no margin. Example:
     * a diffTime of 700000 is above 660000, so the result is true; exactly 660000 gives false
     * because the comparison is strict.
     */
    static boolean isExceedScreenOffTimeout( Context context, long startTime ) {
        boolean nRet = false;

        long diffTime = System.currentTimeMillis() - startTime;

        int screenOffTimeOut = 10 * 60 * 1000;
        int margin = 60 * 1 * 1000;
        if ( isDebugMode( context ) ) {
            screenOffTimeOut = 30 * 1000;
            margin = 0;
        }

        if ( screenOffTimeOut > 0 ) {
            if ( diffTime > (screenOffTimeOut + margin) ) {
                nRet = true;
            }
        }
        Log.e(TAG, "isExceedScreenOffTimeout(): diffTime=" + diffTime + ", screenOffTimeOut=" + screenOffTimeOut + ", margin=" + margin + ", result=" + nRet );
        return nRet;
    }
    /**
     * Turns "HHMM-HHMM" into "HH:MM~HH:MM" using division and remainder by 100. Example:
     * "2200-0800" parses to 2200 and 800 and prints 22:00~08:00; %02d restores the leading zero
     * that parseInt drops.
     */
    static String displaySleepTime( String sleepTime ) {
        String[] stime = sleepTime.split( "-" );
        int nStart = Integer.parseInt( stime[0] );
        int nEnd   = Integer.parseInt( stime[1] );
        String sRet = String.format( Locale.KOREA, "%02d:%02d~%02d:%02d", nStart/100, nStart%100, nEnd/100, nEnd%100 );
        return sRet;
    }
    /**
     * Each hour spinner position (0 to 23) is worth 100 and each minute position (0 to 11) is
     * worth 5. Example: hour 8 and minute position 6 give 800 + 30 = 830, which %04d pads to 0830.
     */
    static String getSleepTimeFromAlertDialog( LinearLayout linearLayout ) {
        Spinner startHour = (Spinner)linearLayout.findViewById( R.id.sleepTimeSpinnerStartHour );
        Spinner startMin  = (Spinner)linearLayout.findViewById( R.id.sleepTimeSpinnerStartMin  );
        Spinner endHour   = (Spinner)linearLayout.findViewById( R.id.sleepTimeSpinnerEndHour   );
        Spinner endMin    = (Spinner)linearLayout.findViewById( R.id.sleepTimeSpinnerEndMin    );
        int nStart;
        nStart =  startHour.getSelectedItemPosition() * 100; // 0~23
        nStart += startMin .getSelectedItemPosition() * 5;   // 0~11
        int nEnd;
        nEnd   =  endHour  .getSelectedItemPosition() * 100; // 0~23
        nEnd   += endMin   .getSelectedItemPosition() * 5;   // 0~11
        return String.format("%04d-%04d", nStart, nEnd );
    }
    /**
     * Reverses getSleepTimeFromAlertDialog. Minutes are divided by 5, so a stored minute that is
     * not a multiple of five, such as 07, selects position 1 (05).
     */
    static void putSleepTimeOnAlertDialog( LinearLayout linearLayout, String sleepTime ) {
        Spinner startHour = (Spinner)linearLayout.findViewById( R.id.sleepTimeSpinnerStartHour );
        Spinner startMin  = (Spinner)linearLayout.findViewById( R.id.sleepTimeSpinnerStartMin  );
        Spinner endHour   = (Spinner)linearLayout.findViewById( R.id.sleepTimeSpinnerEndHour   );
        Spinner endMin    = (Spinner)linearLayout.findViewById( R.id.sleepTimeSpinnerEndMin    );
        String[] stime = sleepTime.split( "-" );
        int nStart = Integer.parseInt( stime[0] );
        int nEnd   = Integer.parseInt( stime[1] );
        startHour.setSelection( nStart / 100 ); // 0 ~ 23
        startMin .setSelection( (nStart % 100) / 5 ); // 0 ~ 11
        endHour  .setSelection( nEnd   / 100 ); // 0 ~ 23
        endMin   .setSelection( (nEnd % 100) / 5 ); // 0 ~ 11
    }
    /**
     * Returns true when the first 80 characters of the message equal the user's remote-control
     * phrase, after both pass through l.string.compress with space, comma and newline and are
     * upper-cased in the English locale. The stored phrase itself is not truncated. A null
     * message, a disabled remote-control flag or an empty phrase returns false.
     */
    static boolean isRemoteControlMessage( Context context, String sms ) {
        boolean nRet = false;

        if ( sms != null ) {
            String smsPart = sms;
            if ( sms.length() > 80 ) {
                smsPart = sms.substring( 0, 80 );
            }
            String smsCompress = l.string.compress( smsPart, " ,\n" );
            String smsUpperCase = smsCompress.toUpperCase( Locale.ENGLISH );

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            boolean flag = prefs.getBoolean( context.getString(R.string.pref_remotecontrolflag), false );
            if ( flag == false ) {
                Log.e( TAG, "isRemoveControlMessage(): Remote Control Flag is false" );
            } else {
                String user = prefs.getString( context.getString(R.string.pref_remotecontrolmessage), "" );
                if ( user.equals("") ) {
                    Log.e( TAG, "isRemoveControlMessage(): Remote Control Message is empty" );
                } else {
                    String userCompress = l.string.compress( user, " ,\n" );
                    String userUpperCase = userCompress.toUpperCase( Locale.ENGLISH );
                    if ( smsUpperCase.equals( userUpperCase ) ) {
                        // A match switches pref_serviceflag off, so checkRunFlag refuses every
                        // later alert until the flag is set again.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean( context.getString(R.string.pref_serviceflag), false );
                        // commit writes synchronously, so the disabled flag is saved before true
                        // is returned.
                        editor.commit();
                        nRet = true;
                    }
                }
            }
        }
        return nRet;
    }
    static int ID_MISSED_CALL = 2;
    /**
     * Returns the ringtone title wrapped in single quotes. When RingtoneManager resolves no
     * Ringtone, only the system default ringtone URI maps to the pref_ringtone_default label; any
     * other unresolved URI yields ''.
     */
    public static String displayRingtoneName( Context context, String ringToneUriString ) {
        String result = "";

        Ringtone ringTone = RingtoneManager.getRingtone( context, Uri.parse(ringToneUriString) );
        if ( ringTone == null ) {
            if ( ringToneUriString != null && ringToneUriString.equals( Settings.System.DEFAULT_RINGTONE_URI.toString() ) == true ) {
                result = context.getString( R.string.pref_ringtone_default );
            }
        } else {
            result = ringTone.getTitle( context );
        }
        result = String.format( Locale.ENGLISH, "'%s'", result );
        return result;
    }

    /**
     * Splits an action bitmask into booleans in the order melody, vibrate, flash, the same index
     * order setActionIcon expects. Example: 5 (1|4) gives {true, false, true}; bits above 4 are
     * ignored.
     */
    public static boolean[] actionArray( int action ) {
        boolean itemChecked[] = { false, false, false };

        if ( (action & DEF_PHONESTATE_BIT_MELODY) > 0 ) {
            itemChecked[0] = true;
        }
        if ( (action & DEF_PHONESTATE_BIT_VIBRATE) > 0 ) {
            itemChecked[1] = true;
        }
        if ( (action & DEF_PHONESTATE_BIT_FLASH) > 0 ) {
            itemChecked[2] = true;
        }
        return itemChecked;
    }

    /**
     * Index 0 is sound, 1 is vibration and 2 is flash; a checked item shows its feature icon and
     * an unchecked one shows a shared minus icon. Indexes above 2 are left untouched.
     * viewItemChecked must be at least as long as viewItemId.
     */
    public static void setActionIcon( Activity activity, int[] viewItemId, boolean[] viewItemChecked ) {
        int count = viewItemId.length;
        for ( int i = 0; i < count; i++ ) {
            switch ( i ) {
                case 0 : {
                    ImageView imageView = (ImageView)activity.findViewById( viewItemId[ i ] );
                    if ( viewItemChecked[ i ] ) {
                        imageView.setImageResource( R.drawable.dw_icon_soundon_48x48 );
                    } else {
                        imageView.setImageResource( R.drawable.dw_icon_thinminus_48x48 );
                    }
                }
                break;

                case 1 : {
                    ImageView imageView = (ImageView)activity.findViewById( viewItemId[ i ] );
                    if ( viewItemChecked[ i ] ) {
                        imageView.setImageResource( R.drawable.dw_icon_vibration_48x48 );
                    } else {
                        imageView.setImageResource( R.drawable.dw_icon_thinminus_48x48 );
                    }
                }
                break;

                case 2 : {
                    ImageView imageView = (ImageView)activity.findViewById( viewItemId[ i ] );
                    if ( viewItemChecked[ i ] ) {
                        imageView.setImageResource( R.drawable.dw_icon_flash_48x48 );
                    } else {
                        imageView.setImageResource( R.drawable.dw_icon_thinminus_48x48 );
                    }
                }
                break;

                default : {

                }
                break;
            }
        }
    }

    /**
     * Stores the status as HTML-style markup: the date from L.Time.getDateString, the action, a
     * <br>, then the message, all wrapped in italics. Each call replaces the previous status.
     */
    public static void writeMainStatus( Context context, String action, String message ) {
        String currentDate = L.Time.getDateString( 0L, true, true );
        String statusString = String.format( Locale.ENGLISH, "<I>%s ... %s<br>%s</I>", currentDate, action, message );
        L.Pref.putString( context, context.getString(R.string.pref_mainstatus), statusString );
    }

    public static void informVibration( Context context ) {
        L.Util.vibrate( context, 100L );
    }

    public static String getExtraNumbers( Context context ) {
        String extraNumbers = L.Util.localeEqualsKorea( context ) ? "1" : "";
        return extraNumbers;
    }
}
