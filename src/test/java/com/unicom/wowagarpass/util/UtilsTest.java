/*
 * Checks Utils.getSimType's mapping of a SIM's MCC-MNC code to an operator name. For a code it
 * does not know, it falls back to the code, the network operator name and the device id joined
 * with "-".
 */
package com.unicom.wowagarpass.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.unicom.wowagarpass.HostTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class UtilsTest extends HostTest {

	@Test
	public void simTypeNamesTheOperatorOfTheSimCode() {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE));
		String[][] cases = { { "46000", "中国移动" }, { "46002", "中国移动" }, { "46007", "中国移动" },
				{ "46001", "中国联通" }, { "46010", "中国联通" }, { "46003", "中国电信" } };
		for (String[] c : cases) {
			phone.setSimOperator(c[0]);
			// The code is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], Utils.getSimType(host));
		}
		phone.setSimOperator("31026");
		phone.setNetworkOperatorName("Other");
		phone.setDeviceId("D1");
		assertEquals("31026-Other-D1", Utils.getSimType(host));
	}
}
