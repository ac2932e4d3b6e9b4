package com.lanvivel.library;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Lanvivel WakeLock wrapper */
public class LanvivelWakeLock {
    private Context mContext = null;
    private int mLevelAndFlag = 0;
    private String mTag = null;
    private PowerManager.WakeLock mWakeLock = null;
    private boolean mWakeLockFlag = false;
/**
 * LevelAndFlags 값에 의하여 지정한 이름의 WakeLock을 생성하는 클래스 생성
 *  @param LevelAndFlags    PowerManager 의 WakeLock 레벨과 플래그의 조합.
 *  @param tag              WakeLock 의 이름
 */
    public LanvivelWakeLock(int LevelAndFlags, String tag) {
        mLevelAndFlag = LevelAndFlags;
        mTag = tag;
    }
/** WakeLock 을 생성하기 위해서 Context 를 전달해준다.
 *  @param Context          to get PowerManager
 *  @return void            리턴값 없음
 */
    private void internal_initialize(Context context){
        // Only the first context is kept. The wake lock is created once, with the level, flags and
        // tag from the constructor, and later contexts are ignored.
        if( mContext == null ) {
            mContext = context;
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(mLevelAndFlag, mTag);
        }
    }

/** WakeLock 을 획득한다.
 * @param  context          Context
 * @return boolean          획득에 성공하면 true, 실패하면 false. 실패는 이미 획득한 WakeLock이 사용되는 경우이다.
 */
    public boolean acquire(Context context){
        internal_initialize(context);
        boolean retval = true;
        // The flag makes this wrapper hold the lock at most once. A second acquire() returns false
        // without touching mWakeLock, so one release() always undoes it.
        if( mWakeLockFlag == true ){
            retval = false;
            Log.e("LanvivelWakeLock", "acquire(): already used");
        }else{
            mWakeLockFlag = true;
            mWakeLock.acquire();
            Log.e("LanvivelWakeLock", "acquire(): now acquired");
        }
        return retval;
    }
/** WakeLock 을 해제한다. 이미 해제된 경우에는 로그만 남긴다.
 * @param  context          Context
 * @return void             리턴값 없음
 */
    public void release(Context context){ // 해제 작업
        internal_initialize(context);
        // Skipping release() when not held avoids the under-locked RuntimeException a
        // reference-counted WakeLock throws.
        if( mWakeLockFlag == false ){
            Log.e("LanvivelWakeLock", "release(): already released");
        }else{
            mWakeLockFlag = false;
            mWakeLock.release();
            Log.e("LanvivelWakeLock", "release(): now released");
        }
    }
}
