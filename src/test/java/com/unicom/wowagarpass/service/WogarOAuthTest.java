/*
 * Covers WogarOAuth's configuration, manual login, token lookups and helpers against the local
 * OAuthServer. HostTest's setCodeParams stores the login url and ids in the "WagarPass"
 * preferences. Manual mode opens a WebView dialog; its redirect is traded for a token, and
 * getOpenId and getUserInfo then query the server with that token.
 */
package com.unicom.wowagarpass.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unicom.wowagarpass.HostTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WogarOAuthTest extends HostTest {

	@Test
	public void configureStoresTheLoginPageAndIds() {
		SharedPreferences share = host.getSharedPreferences("WagarPass", 0);
		String state = share.getString("state", "");
		// state is 8 lowercase hex characters, and setTokenParams draws a new one.
		assertTrue(state, state.matches("[0-9a-f]{8}"));
		// The url joins fixed scope, display and response_type=code with the client id and
		// redirect uri as given.
		assertEquals("https://api.wo.cn/oauth2/authorize?scope=read&state=" + state + "&display=mobile"
				+ "&response_type=code&client_id=app1&redirect_uri=" + REDIRECT, share.getString("url", ""));
		assertEquals("app1", share.getString("client_id", ""));
		assertEquals("secret1", share.getString("client_secret", ""));
		assertEquals(REDIRECT, share.getString("redirect_uri", ""));
		oauth.setTokenParams("app1", REDIRECT);
		assertNotEquals(state, share.getString("state", ""));
	}

	@Test
	public void manualModeWithoutNetworkToastsAndOpensNothing() {
		network(-1);
		oauth.manualAuthorizationMode(listener, true, THEME);
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertNull(RecordingWebView.last);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void manualModeSendsTheUnikeyOnlyOverUnicomMobileData() {
		oauth.manualAuthorizationMode(listener, true, THEME);
		// On mobile data with the HostTest SIM the unikey is 32 hex characters; on WiFi it is sent
		// empty.
		assertTrue(shadowOf(RecordingWebView.last).getLastLoadedUrl().matches(".*&unikey=[0-9a-f]{32}&clt=1"));
		network(ConnectivityManager.TYPE_WIFI);
		oauth.manualAuthorizationMode(listener, true, THEME);
		assertTrue(shadowOf(RecordingWebView.last).getLastLoadedUrl().endsWith("&unikey=&clt=1"));
	}

	@Test
	public void manualLoginHandsTheTokenToTheListener() throws Exception {
		oauth.manualAuthorizationMode(listener, true, THEME);
		signIn();
		// The dialog stays visible after sign-in until the token arrives, and is closed then.
		assertTrue(listener.shown && ShadowDialog.getLatestDialog().isShowing());
		idleUntil(() -> listener.result != null);
		assertEquals(0, listener.type);
		assertTrue(listener.result, new JSONObject(listener.result).has("access_token"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void manualLoginTradesNoRedirectWithoutTheConfiguredState() {
		oauth.manualAuthorizationMode(listener, false, THEME);
		WebView view = RecordingWebView.last;
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Both URLs start with the redirect uri and carry a code, yet neither is taken: the first
		// has a state other than the stored one, and the second has none.
		assertFalse(client.shouldOverrideUrlLoading(view, REDIRECT + "?code=1234abcd&state=test"));
		assertFalse(client.shouldOverrideUrlLoading(view, REDIRECT + "?code=1234abcd"));
	}

	@Test
	public void manualLoginWithAWrongSecretHandsOnTheServersError() throws Exception {
		// With the wrong secret the server's token check fails, and its 400 body reaches the
		// listener unchanged.
		oauth.setCodeParams("app1", "wrong", REDIRECT);
		oauth.manualAuthorizationMode(listener, false, THEME);
		signIn();
		idleUntil(() -> listener.result != null);
		assertEquals("invalid_grant", new JSONObject(listener.result).getString("error"));
	}

	@Test
	public void openIdAndUserInfoOfALoginsToken() throws Exception {
		oauth.manualAuthorizationMode(listener, false, THEME);
		signIn();
		idleUntil(() -> listener.result != null);
		JSONObject login = new JSONObject(listener.result);
		String token = login.getString("access_token");
		String openid = login.getString("openid");
		assertEquals(openid, new JSONObject(oauth.getOpenId(token)).getString("openid"));
		assertEquals(MOBILE, new JSONObject(oauth.getUserInfo(token, openid, "app1")).getString("mobile"));
		// A token the server never issued gives an error body from both lookups instead of an
		// exception.
		assertTrue(new JSONObject(oauth.getOpenId("never-issued")).has("error"));
		assertTrue(new JSONObject(oauth.getUserInfo("never-issued", openid, "app1")).has("error"));
	}

	@Test
	public void fetchOauthTellsWhetherTheLifeAppIsInstalled() {
		// fetchOauth is true only once the package checked here is installed.
		assertFalse(oauth.fetchOauth());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.unicom.wopluslife";
		shadowOf(host.getPackageManager()).installPackage(app);
		assertTrue(oauth.fetchOauth());
	}

	@Test
	public void encodeFollowsRfc3986() {
		// Space becomes %20, * becomes %2A, + becomes %2B, and ~ stays as it is.
		assertEquals("a%20b%2Ac~d%2B", WogarOAuth.encode("a b*c~d+"));
	}
}
