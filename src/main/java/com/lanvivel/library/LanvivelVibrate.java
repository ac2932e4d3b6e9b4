package com.lanvivel.library;

import android.content.Context;
import android.os.Vibrator;

/**
 * Lanvivel vibrating feedback class
 */
public class LanvivelVibrate {
    private final String TAG = "LanvivelVibrate";

    public final int TYPE_RINGTONE = 0;
    public final int TYPE_NOTIFICATION = 1;

    private Vibrator mVibrator = null;
    private boolean mRunningFlag = false;

/** Context 를 전달받아 클래스를 사용할 준비를 한다.
 *  @param Context          Context
 *  @return void            리턴값 없음
 */
    public void initialize_internal(Context context){
        if(mVibrator == null)
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

/** Vibration 을 시작한다.
 *  @param Context          Context
 *  @param type             진동의 타입. 0-Ringtone, 1-Notification
 *  @return void            리턴값 없음
 */
    public void start(Context context, int type){
        initialize_internal(context);
        // While running, a second start() is ignored, even with another type. The flag stays set
        // after the one-shot pattern ends, so stop() must run before the next start() takes
        // effect.
        if( mRunningFlag == false ) {
            mRunningFlag = true;
            // Any type other than TYPE_NOTIFICATION takes the repeating path.
            if (type == TYPE_NOTIFICATION) {
                            // 0 milisecond delay, 200 milisecond operations, 50 milisecond stops
                long[] virbatePattern_notify = {0, 200, 50, 200, 50};
                // Pattern entries alternate off/on starting with a delay. With -1 this gives two
                // 200 ms pulses, 500 ms in all, played once.
                mVibrator.vibrate( virbatePattern_notify,-1);
            } else {
                long[] virbatePattern = {0, 2000, 2000};
                // Repeat index 1 loops 2000 ms on / 2000 ms off until cancel().
                mVibrator.vibrate(virbatePattern, 1);    // 반복진동
            }
        }
    }

/** Vibration 을 중지한다.
 *  @param Context          Context
 *  @return void            리턴값 없음
 */
    public void stop(Context context){
        initialize_internal(context);
        if( mRunningFlag == true ) {
            mRunningFlag = false;
            mVibrator.cancel();
        }
    }
}
// end of LanvivelVibrate
