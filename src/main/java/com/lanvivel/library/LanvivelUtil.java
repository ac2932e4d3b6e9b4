package com.lanvivel.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/**
 * Lanvivel utility functions */
public class LanvivelUtil {
    private final String TAG = "LanvivelUtil";

/**
 * Toast 를 출력한다.
 *  @param context      Context
 *  @param msg          Toast 본문
 *  @param duration     출력할 시간, Toast.LENGTH_SHORT or Toast.LENGTH_LONG 으로 지정함
 *  @param gravity      출력위치, Gravity.TOP, Gravity.CENTER, Gravity.BOTTOM 으로 지정함
 *  @return void        리턴값 없음
 */
    public void Toast(Context context, String msg, int duration, int gravity) {
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

/**
 * 이미지가 있는 Toast 를 출력한다.
 *  @param context      Context
 *  @param msg          Toast 본문
 *  @param duration     출력할 시간, Toast.LENGTH_SHORT or Toast.LENGTH_LONG 으로 지정함
 *  @param gravity      출력위치, Gravity.TOP, Gravity.CENTER, Gravity.BOTTOM 으로 지정함
 *  @param RDrawable    아이콘 리소스 id, 0 이하이면 아이콘 없이 출력함
 *  @return void        리턴값 없음
 */
    public void ImageToast(Context context, String msg, int duration, int gravity, int RDrawable) {
        // Sizes are truncated to whole pixels. Example: density 1.5 gives border 1, padding 4,
        // padding2 7, imgsize 36.
        int border = (int) dp2px(context,1);
        int padding = (int) dp2px(context,3);
        int padding2 = (int) dp2px(context,5);
        int imgsize = (int) dp2px(context,24);

        GradientDrawable gd_def = new GradientDrawable();
        gd_def.setColor(Color.parseColor("#1D2E3C")); // 배경색 변경 //
        gd_def.setCornerRadius(5.0f); // 모서리 둥글게 //
        gd_def.setStroke(border, Color.parseColor("#3F4C58"));    // 테두리선 색상 변경 //

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundDrawable(gd_def);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // A resource id of 0 or less means no icon.
        if( RDrawable > 0 ) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(RDrawable);
            layout.addView(iv, imgsize, imgsize);
       }

        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextColor(Color.WHITE);
        // The wider left padding separates the text from the icon.
        if( RDrawable > 0 )
            tv.setPadding(padding2,0,padding,0);
        else
            tv.setPadding(padding,0,padding,0);
        layout.addView(tv);

        // msg is passed here, but what shows is the layout set on the next line.
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setView(layout);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

/**
 * 액션 시작시 Haptic Feedback 제공 (입력시 vibration 즉, 햅틱 피드백)
 *  @param Context      Context
 *  @return void        리턴값 없음
 */
    public void touchVibration(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Needs the VIBRATE permission, like vibrate().
        v.vibrate(50); // Vibrate for 50 milliseconds
    }

/**
 * 지정한 시간 동안 진동한다.
 *  @param context      Context
 *  @param milliseconds msec
 *  @return void        리턴값 없음
 */
    public void vibrate(Context context, long milliseconds){
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
        // 권한 추가 필요 : <uses-permission android:name="android.permission.VIBRATE" />
    }

/**
 * 단위환산 pixel -> dp
 *  @param context      Context
 *  @param px      픽셀단위
 *  @return float  dp 단위
 */
    public float px2dp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // px = dp * density. Example: density 3.0 maps 24 dp to 72 px and back.
        float dpPx = px / scale;
        return dpPx;
    }

/**
 * 단위환산 dp -> pixel
 *  @param context      Context
 *  @param dp      dp 단위
 *  @return float  px 단위
 */
    public float dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        float pixel = dp * scale;
        return pixel;
    }

/**
 * Android Phone 의 국가설정이 한국인가를 판단한다.
 *  @param context  Context
 *  @return boolean 국가설정이 한국이면 TRUE, 아니면 FALSE
 */
    public boolean localeEqualsKorea(Context context){
        Locale systemLocale=context.getResources().getConfiguration().locale;
        // Locale.equals() compares language, country and variant, so only ko_KR matches; "ko"
        // alone or ko_KP does not.
        return  systemLocale.equals(Locale.KOREA);
    }

/**
 * 이미지뷰(ImageView) 에 출력되는 이미지를 기기의 해상도에 맞도록 축소 조정한다.
 * 이미지의 전체 너비와 높이가 아닌 기기에서 출력할 이미지의 상대적인 너비와 높이를 지정한다.
 *  @param activity     Activity
 *  @param iv           해당 이미지뷰
 *  @param atLeastWidth
 *  @param atLeastHeight       가로 대비 세로의 비율을 의미한다.
 *  @return void        리턴값 없음
 */
    public void  adjustImageViewToDefaultDisplay(Activity activity, ImageView iv, float atLeastWidth, float atLeastHeight){
        // 화면 해상도에 따른 이미지 축소 조정을 위해 화면의 해상도를 구한다.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dm_screenWidth = dm.widthPixels;
        int dm_screenHeight = dm.heightPixels;
        // 화면 해상도에 따라 이미지 축소를 위해 대상 이미지의 크기를 구한다.
        ViewGroup.LayoutParams currentParams = iv.getLayoutParams();
        currentParams.width = dm_screenWidth;   // 너비는 화면너비 그대로
        // Height keeps the atLeastWidth:atLeastHeight ratio at full screen width. Example: width
        // 1080, ratio 16:9 gives 1080 * 0.5625 = 607.5, truncated to 607. The division is float,
        // so atLeastWidth 0 yields Infinity or NaN, which the cast turns into Integer.MAX_VALUE or
        // 0.
        currentParams.height = (int)(dm_screenWidth * (atLeastHeight / atLeastWidth));
            // 높이 = 화면너비 * ( 상대높이 / 상대너비 )
        iv.setLayoutParams(currentParams);
    }


/**
 * 레이아웃(FrameLayout) 에 출력되는 이미지를 기기의 해상도에 맞도록 축소 조정한다.
 * 이미지의 전체 너비와 높이가 아닌 기기에서 출력할 이미지의 상대적인 너비와 높이를 지정한다.
 *  @param activity     Activity
 *  @param layout       해당 레이아웃
 *  @param atLeastWidth
 *  @param atLeastHeight       가로 대비 세로의 비율을 의미한다.
 *  @return void        리턴값 없음
 */
    public void  adjustFrameLayoutToDefaultDisplay(Activity activity, FrameLayout layout, float atLeastWidth, float atLeastHeight){
        // 화면 해상도에 따른 이미지 축소 조정을 위해 화면의 해상도를 구한다.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dm_screenWidth = dm.widthPixels;
        int dm_screenHeight = dm.heightPixels;
        // 화면 해상도에 따라 이미지 축소를 위해 대상 이미지의 크기를 구한다.
        ViewGroup.LayoutParams currentParams = layout.getLayoutParams();
        currentParams.width = dm_screenWidth;   // 너비는 화면너비 그대로
        // Same rule as the ImageView version: height = screen width * (atLeastHeight /
        // atLeastWidth), truncated toward zero.
        currentParams.height = (int)(dm_screenWidth * (atLeastHeight / atLeastWidth));
        // 높이 = 화면너비 * ( 상대높이 / 상대너비 )
        layout.setLayoutParams(currentParams);
    }

/**
 * Checks if the SD Card is mounted. 외장 SD 카드가 장착되어 있는가 판단한다.
 *  @return boolean     카드가 장착되어 있으면 true
 */
    public boolean isSDCardMounted(){
        String sSDCardState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if(sSDCardState.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }
        return false;
    }

/**
 * 기기 화면 해상도를 구한다.
 *  @param activity     Activity
 *  @return int[]       [너비, 높이]
 */
    public int[] getDefaultDisplaySize(Activity activity){
        int[] sizes = {0, 0};
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sizes[0] = dm.widthPixels;
        sizes[1] = dm.heightPixels;
        return sizes;
    }

/**
 * key 에 저장된 값이 없거나 compValue 와 같으면 setValue 로 변경하여 저장한다.
 *  @param sp           SharedPreferences
 *  @param key          공유영역의 키
 *  @param compValue    기존값
 *  @param setValue     변경값
 *  @return String      변경된 데이터
 */
    public String setSharedPreferences(SharedPreferences sp, String key, String compValue, String setValue){
        // A missing key reads back as compValue, so both "no value yet" and "value equals
        // compValue" lead to the write. Example: key absent, compValue "A", setValue "B" stores
        // and returns "B"; a stored "C" is returned untouched.
        String retVal = sp.getString(key, compValue );
        if( retVal.equals(compValue) ){
            retVal = setValue;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, retVal);
            // commit() writes synchronously, so the new value is on disk before this method
            // returns it.
            editor.commit();
        }
        return retVal;
    }

/**
 * Log 용도로만 사용하기 위해 제작함
 *  @param context
 *  @return String  해당 클래스명
 */
    public String getTag(Context context){
        // Anonymous classes have an empty simple name, so the tag is "" for them.
        return context.getClass().getSimpleName();
    }

/**
 * Log 용도로만 사용하기 위해 제작함
 *  @param context
 *  @return String  해당 클래스명
 */
    public String getTag(BroadcastReceiver context){
        return context.getClass().getSimpleName();
    }

/**
 * Dialog 에서 사용할 레이아웃 뷰(View) 를 만든다.
 *  @param context          Context
 *  @param layoutId         레이아웃 id
 *  @return View            레이아웃 리소스 id 에 해당하는 레이아웃 뷰
 */
    public View getDialogView(Context context, int layoutId){
        LayoutInflater Li = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // With a null root, the view is returned detached and its root layout params are ignored,
        // as suits a dialog's setView().
        return Li.inflate(layoutId, null);
    }

/**
 * On / Off 상태를 문자열로 표현한다. 국가설정이 한국이면 한글로 표현한다.
 *  @param isOn         On / Off 의 표현을 지정함
 *  @return String      On 이면 ON (Off 이면 OFF)
 */
    public String bool2OnOff(Context context, boolean isOn){
        String OnOff = "";
        if( localeEqualsKorea(context) ) {
            if( isOn )
                OnOff = "켜짐";
            else
                OnOff = "꺼짐";
        } else {
            if( isOn )
                OnOff = "ON";
            else
                OnOff = "OFF";
        }
        return OnOff;
    }

/**
 * 앱스토어에서 해당 앱의 페이지를 연다.
 * marketFlag 가 true 이고 Google Play 앱이 설치되어 있으면 Google Play 앱으로 연다.
 *  @param context          Context
 *  @param packageName      열고자 하는 app의 package name
 *  @param marketFlag       Google Play 앱을 우선 사용할지 여부
 */
    public void openAppStore(Context context, String packageName , boolean marketFlag){
        String indexAppUrl = String.format(Locale.ENGLISH, "http://market.android.com/details?id=%s", packageName);
        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(indexAppUrl) );
        // The package is pinned only when Play resolves this intent, so the launch never targets
        // an absent app. Otherwise the system picks any handler.
        if( marketFlag && getPackageNames(context, intent1).contains("com.android.vending") )
            intent1.setPackage("com.android.vending");

        // Nothing is caught here, so ActivityNotFoundException reaches the caller when no app
        // handles the URL.
        context.startActivity( intent1 );
    }

/**
 * 친구에게 SMS 로 앱의 Google Play Market URL 전송하기
 *  @param context          Context
 *  @param packageName      친구에게 알리고 싶은 app의 package name
 *  @param phoneNumber      SMS를 받을 폰번호
 *  @param content          SMS 문자 메시지
 *  @return boolean         전송이 정상 작동이면 TRUE, 그렇지 않으면 FALSE
 */
    public boolean tellFriendBySMS(Context context, String packageName, String phoneNumber, String content){
        String sendSMSText = (content != null ? content : "") + String.format(Locale.ENGLISH, "Google Play market://details?id=%s", packageName);
        boolean retVal = true;
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        smsIntent.putExtra("sms_body", sendSMSText );
        try {
            context.startActivity(smsIntent);
        } catch (Exception e){
            // false only means no activity could be started. true means the SMS screen opened, not
            // that a message was sent.
            retVal = false;
        }
        return retVal;
    }

/**
 * SMS TalkBox 실행
 *  @param context          Context
 */
    public void openXmsBox(Context context){
        Log.d(TAG, "openXmsBox(): SDK_INT=" + Build.VERSION.SDK_INT);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Devices at M (API 23) and above are matched by the messaging category. Older ones are
        // matched by the mms-sms MIME type.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            intent.addCategory(Intent.CATEGORY_APP_MESSAGING); //안드로이드 SDK_INT 버전이 23 이상인 경우
        } else {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
        }
        // NEW_TASK is required when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

/**
 * CallLog Box 실행
 *  @param context
 *  @param defaultPackageName   "" 이 아니면 해당 패키지의 앱으로 연다.
 */
    public void openCallLog(Context context, String defaultPackageName){
        Intent contactCallLog = new Intent();
        contactCallLog.setAction(android.content.Intent.ACTION_VIEW);
        contactCallLog.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
        contactCallLog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty name leaves the choice of call-log app to the system.
        if( defaultPackageName.equals("") == false)
            contactCallLog.setPackage(defaultPackageName);
        context.startActivity(contactCallLog);
    }

  /**
   * URI 형태에서 절대 경로의 URI 형태로 변경 한다.
   *  @param context
   *  @param contentUri
   *  @return String  절대경로형태의 파일명
   */
    public String getRealPathFromUri(Context context, Uri contentUri){
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri,  proj, null,  null,  null);
        // Only the first row is read, from the MediaStore DATA column. With no cursor, no row or no
        // such column the result is null.
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(proj[0]);
            if (cursor.moveToFirst() && column_index >= 0)
                result = cursor.getString(column_index);
            // The string is already copied out, so closing here loses nothing.
            cursor.close();
        }

        return result;
    }

/**
 * startActivityForResult() 로 링톤을 선택하게 한다.
 *  @param reqCode          RequestCode
 *  @param title            선택창의 제목
 * @param PickType         선택할 리스트, RingtoneManager.TYPE_ALL, TYPE_RINGTONE, TYPE_NOTIFICATION,  TYPE_ALARM
 * @param showDefault      기본 링톤 항목을 보여줄지 여부
 * @param existingItem     기존 데이터가 있을 경우 기본값으로 설정
 */
    public void startActivityForResultPickRingtone(Activity activity, int reqCode, String title, int PickType, boolean showDefault, String existingItem){
        Intent intent = new Intent( RingtoneManager.ACTION_RINGTONE_PICKER );
        intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TITLE, title );
        // The "silent" entry is never offered.
        intent.putExtra( RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false );
        intent.putExtra( RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, showDefault );
        intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, PickType );
        // existingItem marks the current selection in the picker.
        intent.putExtra( RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingItem == null ? null : Uri.parse(existingItem) );
        activity.startActivityForResult( intent, reqCode ) ;
    }

  /**
   * Return the packageNames installed in the device from the given Intent.
   *  @param context
   *  @param intent
   *  @return String  Packagename(s) separated by ';'.
   */
    public String getPackageNames(Context context, Intent intent){
        String packageNames = "";
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo resolveInfo = null;
        for (int i = 0; i < list.size(); i++) {
            resolveInfo = list.get(i);
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            Log.d(TAG, "Util.getPackageNames(): packageName=" + packageName);
            // The first name is stored without a separator. Example: resolvers "a" and "b" give
            // "a;b"; no resolver gives "".
            if( packageNames.equals("") )
                packageNames = packageName;
            else
                packageNames += ";" + packageName;
        }
        return packageNames;
    }
    
/**
 * 설치된 앱중에 Intent에 해당하는 App의 Package Name을 반환.
 *  @param context
 *  @param intent
 *  @return String  [우선적용되는 Default]  Packagename
 */
    public String getDefaultPackageName( Context context, Intent intent ) {
        String packageNames = "";
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo resolveInfo = null;
        for (int i = 0; i < list.size(); i++) {
            resolveInfo = list.get(i);
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            Log.d(TAG, "Util.getDefaultPackageName(): packageName=" + packageName);
            if( packageNames.equals("") ) {
                // Only the first entry, in the order queryIntentActivities returns, is used. An
                // empty list returns "".
                packageNames = packageName;
                break;
            }
        }
        return packageNames;
    }

/** startActivity(Context context, Class<?> cls, String action, String param1, String param2)
 *  @param context
 *  @param cls              시작하고자 하는 Activity 클래스 지정 MainActivity.class
 *  @parma action           null 이면 설정하지 않음.
 *  @parma param1           null 이면 설정하지 않음.
 *  @parma param2           null 이면 설정하지 않음.
 *  @return void            리턴값 없음
 */
    public void startActivity(Context context, Class<?> cls, String action, String param1, String param2){
        Intent intent = new Intent(context, cls);
        if(action != null)
            intent.putExtra("action", action);
        if(param1 != null)
            intent.putExtra("param1", param1);
        if(param2 != null)
            intent.putExtra("param2", param2);
        // NEW_TASK allows a non-Activity context. SINGLE_TOP delivers to onNewIntent() when cls is
        // already on top instead of stacking a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

/** startService(Context context, Class<?> cls, String action, String param1, String param2)
 *  @param context
 *  @param cls              시작하고자 하는 Service 클래스
 *  @parma action           null 이면 설정하지 않음.
 *  @parma param1           null 이면 설정하지 않음.
 *  @parma param2           null 이면 설정하지 않음.
 *  @return intent          생성된 intent
 */
    public Intent startService(Context context, Class<?> cls, String action, String param1, String param2){
        Intent intent = new Intent(context, cls);
        if(action != null)
            intent.putExtra("action", action);
        if(param1 != null)
            intent.putExtra("param1", param1);
        if(param2 != null)
            intent.putExtra("param2", param2);
        context.startService(intent);

        // The same intent can be passed to stopService() to stop this component.
        return intent;
    }

/**
 * startActivityForResultContacts(Activity activity, int reqCode)
 * 전화번호가 있는 연락처 목록을 출력하면서 선택하도록 한다.
 *  @param Activity         결과를 받을 Activity
 *  @param reqCode          onActivityResult() 에서 구분하기 위한 RequestCode
 */
    public void startActivityForResultContacts(Activity activity, int reqCode){
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // setType() clears the data URI given to the constructor, so the picker is resolved by the
        // phone MIME type alone.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        activity.startActivityForResult(intent, reqCode);
    }

/**
 * 연락처 전화번호에서 괄호, 공백, '-', '.', '/' 를 제거하여 번호만 남긴다.
 *  @param phoneNumber      
 *  @return String
 */
    public String getNumberFromPhoneNumber(String phoneNumber){
        String temp = "";
        int i = 0;
        int strlen = phoneNumber.length();
        for(i=0; i< strlen;i++){
            String cur=phoneNumber.substring(i,i+1);
            // Each one-character substring is checked for membership in the set "() -./". Example:
            // "(02) 123-4567" becomes "021234567"; other characters such as '+' are kept.
            if(!"() -./".contains(cur) ){
                temp = temp + cur;
            }
        }
        return temp;

    }
}  // end of LanvivelUtil
