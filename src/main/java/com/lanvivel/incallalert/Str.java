package com.lanvivel.incallalert;

/**
 * Intent extras, events and stored keys shared by the screens and services.
 */
public class Str {

    // Intent extra that names the event, and its values
    public static final String event = "event";
    public static final String start = "start";
    public static final String stop = "stop";
    public static final String updateServiceFlag = "updateServiceFlag";
    public static final String incoming = "incoming";
    public static final String sms = "sms";
    public static final String mms = "mms";
    /**
     * An SMS carrying the stored remote control message (debug "Test SMS X").
     */
    public static final String sms_x = "sms_x";

    // Extras of the alert screen
    public static final String missedCallCount = "missedCallCount";
    public static final String missedSmsCount = "missedSmsCount";
    public static final String missedMmsCount = "missedMmsCount";
    public static final String alertDuration = "alertDuration";
    public static final String alertCount = "alertCount";
    public static final String remainCount = "remainCount";

    // Keys stored in Application.l.filedb
    public static final String smslasttime = "smslasttime";
    public static final String mmslasttime = "mmslasttime";
    public static final String callloglasttime = "callloglasttime";
    public static final String userPictureFilePath = "userPictureFilePath";
    public static final String appVersionCode = "appVersionCode";

    // Keys stored in L.Pref
    public static final String sensorAvailableFlag = "sensorAvailableFlag";
    public static final String smartServiceLastTime = "smartServiceLastTime";

    /**
     * "ON" or "OFF", the same words as the main screen's on/off dialog.
     */
    public static String getOnOff( boolean flag ) {
        return flag ? "ON" : "OFF";
    }
}
