/*
 * Shows the login page of the automatic mode in a WebView dialog and turns its redirect into a
 * token. The constructor first closes the shared RefreshView loading box. At level 2 it hands over
 * to SecLvTwo; otherwise it loads the location, and the dialog appears only once the page has
 * finished. When the WebView is about to follow a short URL under the stored redirect_uri that
 * carries a code, a worker thread trades the code for a token using the stored client id and
 * secret. mhandler then passes the answer to the listener on the main thread and closes the
 * dialog.
 */
package com.unicom.wowagarpass.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unicom.wowagarpass.service.WagarPass;
import com.unicom.wowagarpass.util.AddUA;
import com.unicom.wowagarpass.util.Utils;
import com.unicom.wowagarpass.util.WoOauthCallbackListener;

/**
 * 自动授权模式的浮层：按服务端返回的地址加载登录页面，安全级别为2时打开SecLvTwo
 */
public class PopupDialog extends Dialog {

	private Context context;
	private WebView webview;
	private SharedPreferences share;
	private WoOauthCallbackListener listener;
	private int secLv;

	/**
	 * Bound to the Looper of the thread that built the dialog, so the listener runs there and not
	 * on the token thread. A null answer is dropped and leaves the dialog open.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (listener != null && msg.obj != null) {
				listener.onResultCallback(msg.obj.toString(), secLv);
				dismiss();
			}
		};
	};

	public PopupDialog(Context context, WoOauthCallbackListener listener,
			float screenWidth, float screenHeight, String location, int secLv,
			int theme, String mobile) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.secLv = secLv;
		share = context.getSharedPreferences("WagarPass", Context.MODE_PRIVATE);

		// 关闭自动授权模式打开的加载框
		RefreshView refreshView = RefreshView.getInstance(context, theme);
		refreshView.dismiss();
		refreshView.clear();

		// At level 2 this dialog gets no content and is never shown; SecLvTwo takes over with the
		// same listener, size, level and number.
		if (secLv == 2) {
			new SecLvTwo(context, listener, (int) screenWidth, (int) screenHeight,
					Utils.getSimType(context), true, secLv, mobile);
			return;
		}
		webview = new WebView(context);
		webview.getSettings().setUserAgentString(AddUA.addUA(context));
		webview.getSettings().setJavaScriptEnabled(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(webview, new ViewGroup.LayoutParams((int) screenWidth,
				(int) screenHeight));
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				show();
				if (listener != null) {
					listener.onMongoliaLayerFinish();// 返回监听
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 回调地址中带有code，取出后去换取token
				String redirect_uri = share.getString("redirect_uri", "");
				if (url.length() >= 70 || "".equals(redirect_uri)
						|| !url.startsWith(redirect_uri)) {
					return false;
				}
				String code = Uri.parse(url).getQueryParameter("code");
				if (code == null) {
					return false;
				}
				// Returning true stops the WebView from loading the redirect target itself.
				getAccessToken(code, redirect_uri);
				return true;
			}
		});
		webview.loadUrl(location);
	}

	/**
	 * The exchange runs on a new thread and only posts its result back; mhandler ignores the
	 * message's what value of 1 and reads only obj.
	 */
	private void getAccessToken(final String code, final String redirect_uri) {
		new Thread() {
			public void run() {
				String result = new WagarPass().getAccessToken(
						share.getString("client_id", ""),
						share.getString("client_secret", ""), code, redirect_uri,
						context);
				mhandler.sendMessage(mhandler.obtainMessage(1, result));
			};
		}.start();
	}
}
