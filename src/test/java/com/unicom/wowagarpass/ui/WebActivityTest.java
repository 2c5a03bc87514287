/*
 * Starts WebActivity with each supported extra pair, replays the login page through signIn, and
 * reads what the activity finishes with. Every path ends with result code 1 and an "info" extra.
 * That extra holds the code, the token JSON, or the stored login's user info; it is null when the
 * server is unreachable, and holds an error text for an unknown value. The token JSON is also
 * saved as token and openid.
 */
package com.unicom.wowagarpass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.unicom.wowagarpass.HostTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WebActivityTest extends HostTest {
	private String url;

	private WebActivity start(String key, String value) {
		return Robolectric.buildActivity(WebActivity.class, new Intent(host, WebActivity.class).putExtra(key, value))
				.setup().get();
	}

	/** Starts WebActivity with this extra, signs in, and returns the info it finishes with. */
	private String run(String key, String value) throws Exception {
		WebActivity activity = start(key, value);
		url = signIn();
		return info(activity);
	}

	private static String info(WebActivity activity) throws Exception {
		// The activity finishes only after a worker thread's answer arrives, so this polls until
		// isFinishing.
		idleUntil(activity::isFinishing);
		assertEquals(1, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("info");
	}

	@Test
	public void getCodeReturnsTheCode() throws Exception {
		assertTrue(run("code", "get_code").matches("CODE:[0-9a-f]{8}"));
		// WebActivity sends clt=0 and, on mobile data, a 32-hex unikey.
		assertTrue(url, url.matches(".*&unikey=[0-9a-f]{32}&clt=0"));
	}

	@Test
	public void getTokenReturnsAndStoresTheToken() throws Exception {
		JSONObject answer = new JSONObject(run("token", "get_token"));
		SharedPreferences share = host.getSharedPreferences("WagarPass", 0);
		assertEquals(answer.getString("access_token"), share.getString("token", ""));
		assertEquals(answer.getString("openid"), share.getString("openid", ""));
	}

	@Test
	public void getUserInfoReturnsTheInfoOfTheStoredLogin() throws Exception {
		// The first run stores the token and openid that the userinfo run then uses.
		run("token", "get_token");
		assertEquals(MOBILE, new JSONObject(run("userinfo", "get_user_info")).getString("mobile"));
	}

	@Test
	public void anUnreachableServerFinishesWithNoInfo() throws Exception {
		// The state matches the stored one, so the redirect is taken; its code never reaches a
		// server.
		String redirect = REDIRECT + "?code=1234abcd&state=" + host.getSharedPreferences("WagarPass", 0).getString("state", "");
		// Routing HTTPS through a port with no listener makes every HTTPS request from the
		// activity fail to connect.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9"); // nothing listens there
		try {
			for (String[] extra : new String[][] { { "token", "get_token" }, { "userinfo", "get_user_info" } }) {
				WebActivity activity = start(extra[0], extra[1]);
				WebView view = RecordingWebView.last;
				assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect));
				assertNull(info(activity));
			}
		} finally {
			// Cleared so that later tests in the same JVM reach the server again.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	@Test
	public void anotherExtraGivesTheErrorText() throws Exception {
		assertEquals("intent传参异常，请使用正确的key和value", run("code", "get_nothing"));
	}
}
