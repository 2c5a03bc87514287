/*
 * Drives automaticAuthorizeMode end to end against the local OAuthServer. It covers refusals for
 * no network, for WiFi and for another operator's SIM; a failed lookup for an unregistered app;
 * and full logins at levels 1 and 2. A login first shows the loading dialog, which closes once the
 * server's answer loads a WebView. The signed-in page then yields a token, delivered to the
 * listener with the app's level as its type.
 */
package com.unicom.wowagarpass.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.unicom.wowagarpass.HostTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AutomaticLoginTest extends HostTest {

	@Test
	public void refusesWithoutNetworkOnWifiAndOnAnotherOperatorsSim() {
		network(-1);
		// Each refusal is returned as text, and the no-network one is also toasted.
		assertEquals("网络不可用", oauth.automaticAuthorizeMode(listener, 300, 400, 0, THEME));
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals("wifi的情况下，不能启动自动模式", oauth.automaticAuthorizeMode(listener, 300, 400, 0, THEME));
		network(ConnectivityManager.TYPE_MOBILE);
		shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		assertEquals("非中国联通sim卡，不能启动自动模式", oauth.automaticAuthorizeMode(listener, 300, 400, 0, THEME));
		// None of the three refusals opens a dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/**
	 * app1 is registered at level 1 and app2 at level 2, so level picks both the app and the
	 * secureLv the server answers with; at level 2 the last WebView belongs to SecLvTwo.
	 */
	private void login(int level) throws Exception {
		oauth.setCodeParams("app" + level, "secret" + level, REDIRECT);
		assertEquals("等待响应...", oauth.automaticAuthorizeMode(listener, 300, 400, 0, THEME));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The server lookup runs off the main thread, so the WebView appears only after polling.
		idleUntil(() -> RecordingWebView.last != null);
		assertFalse(loading.isShowing());
		signIn();
		assertTrue(listener.shown);
		idleUntil(() -> listener.result != null);
		assertTrue(listener.result, new JSONObject(listener.result).has("access_token"));
		assertEquals(level, listener.type);
	}

	@Test
	public void aFailedNumberLookupClosesTheLoadingDialogAndHandsOnTheAnswer() throws Exception {
		// The server answers 400 invalid_request for an unknown client id; that body is handed on
		// with type 0, and the loading dialog still closes.
		oauth.setCodeParams("unregistered", "secret", REDIRECT);
		assertEquals("等待响应...", oauth.automaticAuthorizeMode(listener, 300, 400, 0, THEME));
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil(() -> listener.result != null);
		assertFalse(loading.isShowing());
		assertEquals("invalid_request", new JSONObject(listener.result).getString("error"));
		assertEquals(0, listener.type);
	}

	@Test
	public void levelOneLoadsTheServersLoginPageToTheToken() throws Exception {
		login(1);
		// The server echoes the unikey into the location, and on mobile data with this SIM it is
		// 32 hex characters.
		assertTrue(shadowOf(RecordingWebView.last).getLastLoadedUrl().matches(".*client_id=app1.*&unikey=[0-9a-f]{32}"));
	}

	@Test
	public void levelTwoOpensSecLvTwoWithTheServersNumber() throws Exception {
		login(2);
		// SecLvTwo's page gets the server's mobile number filled in through a .val(...) script
		// call.
		assertTrue(shadowOf(RecordingWebView.last).getLastLoadedUrl().contains(".val(" + MOBILE + ")"));
	}
}
