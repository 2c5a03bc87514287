package com.unicom.wowagarpass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.unicom.wowagarpass.HostTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WebActivityTest extends HostTest {
	private String url;

	/** Starts WebActivity with this extra, signs in, and returns the info it finishes with. */
	private String run(String key, String value) throws Exception {
		Intent intent = new Intent(host, WebActivity.class);
		if (key != null) {
			intent.putExtra(key, value);
		}
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		url = signIn();
		idleUntil(activity::isFinishing);
		assertEquals(1, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("info");
	}

	@Test
	public void getCodeReturnsTheCode() throws Exception {
		assertTrue(run("code", "get_code").matches("CODE:[0-9a-f]{8}"));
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
		run("token", "get_token");
		assertEquals(MOBILE, new JSONObject(run("userinfo", "get_user_info")).getString("mobile"));
	}

	@Test
	public void anotherExtraGivesTheErrorText() throws Exception {
		assertEquals("intent传参异常，请使用正确的key和value", run("code", "get_nothing"));
	}
}
