/*
 * Device helpers: name the SIM carrier from its operator code, and read the default display's
 * size.
 */
package com.unicom.wowagarpass.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public class Utils {

	//根据SIM卡运营商代码返回运营商名称，无法识别时返回"运营商代码-网络运营商名称-设备ID"
	public static String getSimType(Context context) {
		
	TelephonyManager telManager = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);
	String operator = telManager.getSimOperator();
	String IMSI = telManager.getSubscriberId();

	// Example: "46001" or "46010x" match the second branch. "46000" must match exactly, while the
	// other codes match by prefix.
	if (operator != null) {
		if (operator.equals("46000") || operator.startsWith("46002")
				|| operator.startsWith("46007")) {
			return "中国移动";
		} else if (operator.startsWith("46001")
				|| operator.startsWith("46010")) {
			return "中国联通";
		} else if (operator.startsWith("46003")) {
			return "中国电信";
		}
	}

	// Reached for a null or unrecognised code. A null operator is printed as text, giving for
	// example "null-Name-Id".
	String ISPName = telManager.getNetworkOperatorName();
	String DeviceId = telManager.getDeviceId();
	return operator+"-"+ISPName+"-"+DeviceId;

	


}

public static int getDivWidth(Context context) {

	WindowManager wm = (WindowManager) context
			.getSystemService(Context.WINDOW_SERVICE);
	// Width of the default display in pixels at the time of the call.
	return wm.getDefaultDisplay().getWidth();
}

public static int getDivHeight(Context context) {

	WindowManager wm = (WindowManager) context
			.getSystemService(Context.WINDOW_SERVICE);
	return wm.getDefaultDisplay().getHeight();
}

	
}
