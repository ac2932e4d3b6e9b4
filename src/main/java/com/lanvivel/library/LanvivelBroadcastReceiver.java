/*
 * Wraps one runtime BroadcastReceiver registration so it can be registered for a list of actions
 * and later unregistered. registerReceiver builds an IntentFilter from the given actions and keeps
 * the receiver in mReceiver. unregisterReceiver hands that same receiver back to the Context and
 * clears it, so the two calls must alternate.
 */
package com.lanvivel.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

public class LanvivelBroadcastReceiver {

//--- 상수 영역 -----------------------------------------------------------------------------------

	// 클래스 상수
	private final String TAG = "DwBroadcastReceiver";

//--- 멤버 변수 영역 ------------------------------------------------------------------------------

	// 멤버 변수
	private BroadcastReceiver mReceiver = null;

//--- 생성자 영역 ---------------------------------------------------------------------------------

	// 생성자
	public LanvivelBroadcastReceiver() {
	}

//--- 멤버 함수 영역 ------------------------------------------------------------------------------

	// 리시버 등록
	public void registerReceiver(
		Context context,
		BroadcastReceiver receiver,
		// 예: action = new String[]{ Intent.ACTION_LOCALE_CHANGED, Intent.ACTION_USER_PRESENT }
		String[] action
	) {

		// A second registration while one is held is ignored, even with a different receiver or
		// other actions; call unregisterReceiver first.
		if (mReceiver != null) {
			Log.e(TAG, "registerReceiver(): already registered !!");
			return;
		}

		Log.e(TAG, "registerReceiver(): registered !!");

		mReceiver = receiver;
		IntentFilter intentFilter = new IntentFilter();
		int actionCount = action.length;
		for (int i = 0 ; i < actionCount ; i++) {
			intentFilter.addAction(action[i]);
		}
		// An empty action array still registers, with a filter that matches no action.
		context.registerReceiver(mReceiver, intentFilter);
	}

	// 리시버 등록 해제
	public void unregisterReceiver(
	    Context context
    ) {

		if (mReceiver == null) {
			Log.e(TAG, "unregisterReceiver(): already unregistered !!");
			return;
		}

		Log.e(TAG, "unregisterReceiver(): unregistered !!");

		// If this Context did not register mReceiver, the platform throws here and mReceiver stays
		// set, since the clear below is skipped.
		context.unregisterReceiver(mReceiver);
		mReceiver = null;
	}

}
