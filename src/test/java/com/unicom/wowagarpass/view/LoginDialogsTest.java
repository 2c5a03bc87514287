/*
 * Runs the two login dialogs through signIn against the local server. MyDailog is reached through
 * getInstance: it is first asked for with another Activity and listener, then with the host, and
 * the host's listener must get the token with type 0. SecLvTwo fills in the given number by
 * script, asks with change_account=1, and hands on the token with its level as the type.
 */
package com.unicom.wowagarpass.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.unicom.wowagarpass.HostTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginDialogsTest extends HostTest {

	@Test
	public void myDailogHandsTheTokenToTheListener() throws Exception {
		// The second getInstance, for the host and its listener, must be the one whose listener
		// gets the result.
		MyDailog.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), new Listener(), "中国联通", true);
		MyDailog.getInstance(host, listener, "中国联通", true).show(300, 400);
		signIn();
		assertTrue(listener.shown);
		idleUntil(() -> listener.result != null);
		assertTrue(listener.result, new JSONObject(listener.result).has("access_token"));
		assertEquals(0, listener.type);
	}

	@Test
	public void secLvTwoFillsInTheNumberAndHandsOnTheTokenWithItsType() throws Exception {
		new SecLvTwo(host, listener, 300, 400, "中国联通", true, 2, MOBILE);
		assertTrue(signIn().endsWith("&unikey=&clt=0&change_account=1"));
		assertTrue(shadowOf(RecordingWebView.last).getLastLoadedUrl().contains(".val(" + MOBILE + ")"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idleUntil(() -> listener.result != null);
		assertTrue(listener.result, new JSONObject(listener.result).has("access_token"));
		assertEquals(2, listener.type);
		// With an empty redirect uri, a SecLvTwo dialog lets an unrelated URL load instead of
		// taking it over.
		oauth.setCodeParams("app1", "secret1", "");
		new SecLvTwo(host, listener, 300, 400, "中国联通", true, 2, MOBILE);
		WebView view = RecordingWebView.last;
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://wo.cn/help"));
	}
}
