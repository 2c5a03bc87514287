/*
 * Returns the device software version reported by the telephony service, whatever the method name
 * says. It may be null when the platform has no value.
 */
package com.unicom.wowagarpass.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtils {

	//获取设备的软件版本号
	public static String getPhoneType(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceSoftwareVersion();
		
	}

}
