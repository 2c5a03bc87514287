/*
 * Base class for Robolectric tests. Each test gets a fresh host Activity, a WogarOAuth configured
 * for app1, a connected mobile network, and a SIM code that automatic mode accepts. The local
 * OAuthServer is started once per JVM and knows app1 at level 1 and app2 at level 2. signIn
 * replays a loaded login page. frame and idleUntil drive the paused main looper while worker
 * threads finish.
 */
package com.unicom.wowagarpass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unicom.wowagarpass.service.WogarOAuth;
import com.unicom.wowagarpass.util.WoOauthCallbackListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import oauthstub.OAuthServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** A host Activity, its phone and network, and the server's stand-in with two apps registered. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	public static final int THEME = 2131099650;
	public static final String REDIRECT = "http://app.test/cb";
	public static final String MOBILE = "18612345678";

	protected Activity host;
	protected WogarOAuth oauth;
	protected Listener listener = new Listener();

	/** Remembers the WebView that loaded a page last, as the host's screen would show it. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Kept static, since each WebView has its own shadow; it is reset before every test so a
		 * test can assert that no page was loaded.
		 */
		public static WebView last;
		@RealObject
		WebView real;

		@Implementation
		protected void loadUrl(String url) {
			last = real;
			super.loadUrl(url);
		}
	}

	public static class Listener implements WoOauthCallbackListener {
		public String result;
		/**
		 * -1 means no result callback has arrived yet; the SDK reports types 0, 1 or 2.
		 */
		public int type = -1;
		public boolean shown;

		public void onResultCallback(String result, int type) {
			this.result = result;
			this.type = type;
		}

		public void onMongoliaLayerFinish() {
			shown = true;
		}
	}

	@Before
	public void setUpHost() throws Exception {
		RecordingWebView.last = null;
		// the loading dialogs' endless animations draw a frame only as the clock moves
		ShadowChoreographer.setPaused(true);
		OAuthServer server = OAuthServer.start(MOBILE);
		server.register("app1", "secret1", 1);
		server.register("app2", "secret2", 2);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		oauth = new WogarOAuth(host);
		// Writes client_id, client_secret, redirect_uri, state and the login url into the
		// "WagarPass" preferences, which the dialogs and WebActivity read.
		oauth.setCodeParams("app1", "secret1", REDIRECT);
		network(ConnectivityManager.TYPE_MOBILE);
		// getSimType maps 46001 to the operator automatic mode requires; AutomaticLoginTest
		// switches to 46000 to see it refused.
		shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
	}

	/** Connects the phone over this type of network; -1: no network. */
	protected void network(int type) {
		// A null active network is what NetWorkUtils reads as no network at all.
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Plays the login page of the last WebView: loaded, the user signs in, the server redirects. */
	public static String signIn() throws Exception {
		WebView view = RecordingWebView.last;
		String url = shadowOf(view).getLastLoadedUrl();
		// The page is fetched directly without following redirects, so the server's 302 Location
		// header, holding the new code and the request's state, can be read; getHeaderField sends
		// the request.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		page.setInstanceFollowRedirects(false);
		String redirect = page.getHeaderField("Location");
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Calls the client the way the WebView would. Page finished comes first, which shows the
		// dialog and fires onMongoliaLayerFinish. The redirect comes next and must be taken over,
		// or the assertion fails with the redirect URL as its message.
		client.onPageFinished(view, url);
		assertTrue(redirect, client.shouldOverrideUrlLoading(view, redirect));
		return url;
	}

	/** Moves the clock on by a frame and runs what is due on the main thread. */
	public static void frame() {
		// Only this moves the paused Choreographer clock, so due handler messages and animation
		// frames run here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * Polls up to 200 times, 25 ms apart (about 5 seconds), for worker threads to finish. A frame
	 * runs between polls so handler messages reach the listener. The final assert fails the test
	 * if the condition never held.
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			frame();
		}
		assertTrue(done.getAsBoolean());
	}
}
