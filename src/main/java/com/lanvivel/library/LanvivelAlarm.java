package com.lanvivel.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * Each instance drives one alarm that broadcasts to mClass. The alarm is identified by request
 * code 0 plus an intent for mClass, so two instances with the same class share one alarm.
 */
public class LanvivelAlarm {

    public static final int TYPE_RTC = 0;
    public static final int TYPE_ELAPSED = 1;

    private String TAG = "LanvivelAlarm";

    // m 멤버 변수
    private Context mContext = null;
    private Class<?> mClass = null;
    private int mType = TYPE_RTC;
    private AlarmManager mAlarmManager = null;
    private Intent mIntent = null;

    // 생성자
    public LanvivelAlarm(
        Context context,
        Class<?> c,
        int type,
        String mark
    ) {
        mContext = context;
        mClass = c;
        mType = type;
        TAG += (":" + mark);
    }

    // initialize
    private void internal_initialize() {
        // Runs once per instance, on first use. mContext must be non-null by then.
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            mIntent = new Intent(mContext, mClass);
        }
    }

    // 알람 설정
    public void set(
        long millis
    ) {
        internal_initialize();
        // Calling set while already set leaves the existing alarm unchanged. Cancel first to
        // reschedule.
        if (isSet() == true) {
            Log.e(TAG, "set(): already set");
        }
        else {
            Log.e(TAG, "set(): millis=" + millis);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
            if (mType == TYPE_RTC) {
                // millis is a delay from now, e.g. 60000 fires one minute later. RTC follows the
                // wall clock; ELAPSED counts from boot.
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+millis, pendingIntent);
            }
            else {
                mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+millis, pendingIntent);
            }
        }
    }

    // 알람 취소
    public void cancel() {
        internal_initialize();
        if (isSet() == false) {
            Log.e(TAG, "cancel(): already canceled");
        }
        else {
            Log.e(TAG, "cancel() ...");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
            mAlarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself is what makes isSet() return false afterwards;
            // a fired alarm does the same, since its PendingIntent is one-shot.
            pendingIntent.cancel();
        }
    }

    // FLAG_NO_CREATE 를 이용해서 설정되어 있다면 "null" 이 아닌 값 반환됨
    // 즉, 알람이 설정되어 있으면 true 가 되고, 그렇지 않으면 false 가 된다
    public boolean isSet() {
        internal_initialize();
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching one
        // exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
        return (pendingIntent == null) ? false : true;
    }

}
