/*
 * Builds the user-agent string for the login WebViews, and a text dump of telephony fields. addUA
 * starts from a fixed mobile-browser user agent. It appends a bracketed suffix with the device
 * maker, model, app package name and app version, tagged "OauthSDK/". Requests therefore carry
 * which app and device made them.
 */
package com.unicom.wowagarpass.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AddUA {
    /*
     * 添加UA
     */
  
    public static String addUA(Context context) {
        String phoneName = android.os.Build.MODEL;//手机型号
        String versionName = getAppInfo(context);
        String packageName = getPacName(context);// 包名
        String name =  android.os.Build.MANUFACTURER;//手机品牌
        // Fixed base value; only the suffix built on the next line changes between devices and
        // apps.
        String ua = "Mozilla/5.0 (Linux; Android 5.0.2; SM-A3000 Build/LRX22G; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.121 Mobile Safari/537.36";
        // Example: maker "X", model "Y1", package "a.b" and version "2.0" give the base string
        // followed by " (X Y1;a.b;OauthSDK/2.0)". When getAppInfo fails, the suffix ends in
        // "OauthSDK/null".
        ua = ua+" "+"("+name+" "+phoneName+";"+packageName+";"+  "OauthSDK/"  +   versionName+")";
        return ua;

    }

    /**
     * 获得包名
     *
     * @param context
     * @return
     */
    private static String getPacName(Context context) {
        return context.getPackageName();
    }

    public static String getPhonoInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        StringBuilder sb = new StringBuilder();
        // Every entry begins with a newline, so the result starts with a line break. A value the
        // platform cannot supply appears as the text "null".
        sb.append("\nDeviceId(IMEI) = " + tm.getDeviceId());
        sb.append("\nDeviceSoftwareVersion = "
                + tm.getDeviceSoftwareVersion());
        sb.append("\nLine1Number = " + tm.getLine1Number());
        sb.append("\nNetworkCountryIso = " + tm.getNetworkCountryIso());
        sb.append("\nNetworkOperator = " + tm.getNetworkOperator());
        sb.append("\nNetworkOperatorName = " + tm.getNetworkOperatorName());
        sb.append("\nNetworkType = " + tm.getNetworkType());
        sb.append("\nPhoneType = " + tm.getPhoneType());
        sb.append("\nSimCountryIso = " + tm.getSimCountryIso());
        sb.append("\nSimOperator = " + tm.getSimOperator());
        sb.append("\nSimOperatorName = " + tm.getSimOperatorName());
        sb.append("\nSimSerialNumber = " + tm.getSimSerialNumber());
        sb.append("\nSimState = " + tm.getSimState());
        sb.append("\nSubscriberId(IMSI) = " + tm.getSubscriberId());
        sb.append("\nVoiceMailNumber = " + tm.getVoiceMailNumber());

        return sb.toString();
    }

    private static String getAppInfo(Context context) {
        try {
            // Flags 0 requests only basic package info. Any failure, such as an unknown package
            // name, is swallowed and the method returns null.
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return null;
    }
}
