/*
 * Decides which dialer and call package names to return, from the activities that answer
 * ACTION_CALL_BUTTON on the device and from flags kept in the default SharedPreferences.
 * initialize runs its body only until the marker pref_dialer_initialized_flag is stored. That
 * first run records the marker and stores, under a caller-chosen key, whether the SKT dialer
 * package is present. Both getters return "" until the marker exists and otherwise read the
 * caller's key. getDefaultDialerPackageName also clears that key once the dialer is gone.
 * firstFlag reports, once, that the first run found the dialer.
 */
package com.lanvivel.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

public class LanvivelDialer {

	// 상수
    final String TAG = "LanvivelDialer";

    // skt 관련
    final String SKT_T_DIALER_PACKAGE_NAME = "com.skt.prod.dialer";
    final String SKT_T_PHONE_PACKAGE_NAME = "com.skt.prod.phone";
    /**
     * Key of the one-time marker, read by initialize and by both getters.
     */
    final String pref_dialer_initialized_flag = "pref_dialer_initialized_flag";

    // 첫 설치인지 아닌지에 대한 플레그
    private boolean mFirstFlag = false;

    // 생성자
    public LanvivelDialer() {
    }

    // 초기화
    public void initialize(
        Context context,
        String pref_key_sktflag
    ) {

        // 초기화 되었는지 확인
        boolean flag = getBoolean(context, pref_dialer_initialized_flag, false);
        // The marker is written before the check, so later calls skip this block, including calls
        // from new instances, even if the dialer is installed or removed afterwards.
        if (flag == false) {

            // 기록
            putBoolean(context, pref_dialer_initialized_flag, true);

            // 확인
            boolean lastFlag = SKTTDialerFalg(context);
            putBoolean(context, pref_key_sktflag, lastFlag);

            // 첫 설치 초기화
            if (lastFlag == true) {
                // Kept only in memory, so a new instance or process does not see it; firstFlag
                // consumes it.
                mFirstFlag = true;
            }
        }
    }

    // 기본 다이얼러 값 얻기
    public String getDefaultDialerPackageName(
        Context context,
        String pref_sktflag
    ) {

        // 결과 초기화
        String result = "";

        // flag 구하기
        boolean flag = getBoolean(context, pref_dialer_initialized_flag, false);
        // Before initialize has stored the marker, the result stays "".
        if (flag == true) {

            // skt 인지 검사
            boolean sktFlag = getBoolean(context, pref_sktflag, false);

            // default dialer package name 얻기
            String dialerPackages = getDialerPackageNames(context);
            if (dialerPackages.contains(SKT_T_DIALER_PACKAGE_NAME)) {

                if (sktFlag) {
                    result = SKT_T_DIALER_PACKAGE_NAME;
                }

                // 첫 번째 다이얼러 사용
                else {
                    // With dialerPackages "x.phone;com.skt.prod.dialer" and sktFlag false, the
                    // result is "x.phone", the first entry in resolver order.
                    String[] strArray = dialerPackages.split(";");
                    result = strArray[0];
                }
            }

            // skt 다이얼러가 없으면 플래그 해제
            else if (sktFlag) {
                // The SKT dialer is absent, so the stored flag is reset. The result stays "" in
                // this branch, and also when the dialer is absent and the flag was already false.
                putBoolean(context, pref_sktflag, false);
            }
        }

        // 결과 반환
        return result;
    }

    // skt 다이얼러 설치 여부 확인
    public boolean SKTTDialerFalg(Context context) {
        boolean result = false;
        if (getDialerPackageNames(context).contains(SKT_T_DIALER_PACKAGE_NAME)) {
            result = true;
        }
        Log.e(TAG, "SKTTDialerFalg(): result=" + result);
        return result;
    }

    // 첫 설치인지 아닌지에 대한 플레그
    public boolean firstFlag() {
        // Read-and-clear: only the first call after initialize set mFirstFlag returns true.
        boolean currentFlag = mFirstFlag;
        mFirstFlag = false;
        return currentFlag;
    }

    // 기본 통화 패키지 이름 구하기
    public String getDefaultCallPackageName(
        Context context,
        String pref_sktflag
    ) {

        // 결과 초기화
        String result = "";

        // flag 구하기
        boolean flag = getBoolean(context, pref_dialer_initialized_flag, false);
        if (flag == true) {

            // skt 인지 검사
            boolean sktFlag = getBoolean(context, pref_sktflag, false);

            // skt 통화 패키지 이름
            if (sktFlag) {
                // Only the stored flag is checked here, not whether the phone package is
                // installed.
                result = SKT_T_PHONE_PACKAGE_NAME;
            }
        }

        // 결과
        return result;
    }

    // 시스템에 등록된 다이얼러 패키지 이름들 구하기 (";" 로 구분)
    private String getDialerPackageNames(Context context) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL_BUTTON);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every matching activity adds its package, so a package with several such activities
        // appears more than once.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        String i_result = "";
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo resolveInfo = list.get(i);
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            Log.d(TAG, "getDialerPackageNames(): packageName=" + packageName);
            // The first name is stored bare and later ones get a ";" prefix, giving "a;b;c". No
            // matching activities yields "".
            if (i_result.equals("")) {
                i_result = packageName;
            }
            else {
                i_result += (";" + packageName);
            }
        }

        return i_result;
    }

//---prefs------------------------------------------------------------------------------------------

	// 문자열 값 구하기 ~ prefs
    private String getString(Context context, String key, String def_value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, def_value);
    }

	// 문자열 저장하기 ~ prefs
	private void putString(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before the caller goes on.
		editor.commit();
	}

    // 논리 값 구하기 ~ prefs
    private boolean getBoolean(Context context, String key, boolean def_value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, def_value);
    }

	// 논리 저장하기 ~ prefs
	private void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

}
