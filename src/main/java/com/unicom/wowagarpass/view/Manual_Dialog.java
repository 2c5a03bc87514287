/*
 * A themed dialog that hosts a WebView login page and turns the OAuth redirect into an access
 * token. The constructor inflates the layout and calls netGetNumber, which decides whether to add
 * a random unikey, then loads the URL saved in preferences. The dialog shows itself only once the
 * page finishes loading. A navigation to the stored redirect URI carrying the stored state has its
 * code cut from the URL. That code is exchanged on a background thread, and the handler passes the
 * result to the listener and dismisses the dialog.
 */
package com.unicom.wowagarpass.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unicom.wowagarpass.service.WagarPass;
import com.unicom.wowagarpass.util.AddUA;
import com.unicom.wowagarpass.util.MResource;
import com.unicom.wowagarpass.util.NetWorkUtils;
import com.unicom.wowagarpass.util.ResourceUtil;
import com.unicom.wowagarpass.util.WoOauthCallbackListener;

import java.util.UUID;

public class Manual_Dialog extends Dialog {

	private Context context;
	private int themeResId;

	private WebView webview;
	private boolean isNetGetNUmber;
	private String simType;
	private SharedPreferences share;
	private WoOauthCallbackListener listener;
	private String type;
	private String uuid;

	/**
	 * Bound to the constructing thread's looper, so the dialog must be built on a thread with a
	 * looper for results to arrive there. A null result is dropped and the dialog stays open.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String token = (String) msg.obj;
			if (listener != null && token != null) {
				listener.onResultCallback(token, 0);
				dismiss();
			}
		};

	};




	public Manual_Dialog(Context context, WoOauthCallbackListener listener,
			String type, boolean isNetGetNUmber, int themeResId) {
		super(context, themeResId);
		this.context = context;
		this.isNetGetNUmber = isNetGetNUmber;
		this.listener = listener;
		this.simType = type;
		// Supplies url, redirect_uri, state, client_id and client_secret to the rest of the flow;
		// nothing in this class writes them.
		share = context.getSharedPreferences("WagarPass", Context.MODE_PRIVATE);
		init();
	}

	private void init() {

		LayoutInflater inflater = LayoutInflater.from(context);
		View _dialogView = inflater.inflate(ResourceUtil.getLayoutId(context, "oauth_manual_dialog"), null);
		// 蒙层是以WebView的形式显示的，添加登录页面
		webview = _dialogView.findViewById(MResource.getIdByName(context, "id", "wv_manual"));
		// 设置UA
		webview.getSettings().setUserAgentString(AddUA.addUA(context));

		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// requestWindowFeature has to run before setContentView, which is why the title is removed
		// just above.
		setContentView(_dialogView);
		
		netGetNumber();
	
	}

	
	/**
	 * 生成UUID，满足条件且需要联网取号时带上UUID加载登录页面，否则不带UUID
	 */

	private void netGetNumber() {
		// A new uuid is generated each time, even when it ends up not being sent.
		uuid = getUUID();

		if (isSendUUID()) {
			// 如果发送uuid，判断是否联网取号
			if (isNetGetNUmber) {
				// unikey carries the uuid only when isSendUUID agrees and the caller asked for
				// network number retrieval; otherwise it is sent empty.
				init(uuid);
			} else {
				init("");
			}
		} else {
			// 不发送uuid
			init("");
		}

	}

	private void init(String uuid) {

		String urlStrShare = share.getString("url", "");
		// With no stored URL nothing loads, so onPageFinished never runs and the dialog is never
		// shown.
		if ("".equals(urlStrShare)) {
			return;
		}
		String urlStr = urlStrShare + "&" + "unikey=" + uuid  + "&clt="+1;
		WebSettings webSettings = webview.getSettings();
		// 支持js
		webSettings.setJavaScriptEnabled(true);
		// 支持缩放
		webSettings.setSupportZoom(true);
		webview.requestFocus();

		webview.loadUrl(urlStr);
		WebViewClient client = new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finished page load, including later navigations inside the
				// dialog.
				show();
				if(listener!=null){
					listener.onMongoliaLayerFinish();//返回监听
				}
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {

				// Only URLs shorter than 70 characters are examined as callbacks; longer ones
				// always load normally.
				int length = url.length();

				// 较短的回调地址中带有code，截取后去换取token
				if (length < 70) {

					if (url.contains("http://passport.wo.cn/h5")) {
						return false;
					}
					String redirect_uri = share.getString("redirect_uri", "");
					// 回调须带回配置时生成的state
					if (!isRedirectUrl(url, redirect_uri)
							|| !url.contains("state=" + share.getString("state", ""))) {
						return false;
					}
					String[] codes_urls = url.split("=");
					if (codes_urls.length < 2) {
						return false;
					}
					String codes_url = codes_urls[1];
					String[] codes = codes_url.split("&");
					String code = codes[0];

					String client_id = share.getString("client_id", "");
					String client_secret = share.getString("client_secret", "");

					// Returning true stops the WebView from loading the callback page itself.
					getAccessToken(client_id, client_secret, code,
							redirect_uri, listener);

					return true;
				}
				return false;
			}

		};

		webview.setWebViewClient(client);

	}

	protected void getAccessToken(final String client_id,
			final String client_secret, final String code,
			final String redirect_uri, final WoOauthCallbackListener listener) {
		// The token request runs off the UI thread, and its result comes back through mhandler.
		// The handler ignores the what value.
		new Thread() {
			public void run() {
				super.run();
				WagarPass wagarPass = new WagarPass();
				String result = wagarPass.getAccessToken(client_id,
						client_secret, code, redirect_uri, context);
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				mhandler.sendMessage(msg);

			};
		}.start();

	}

	/*
	 * 判断地址是否为本应用登记的回调地址
	 */
	private static boolean isRedirectUrl(String url, String redirectUri) {
		if (url == null || redirectUri == null || redirectUri.length() == 0
				|| !url.startsWith(redirectUri)) {
			return false;
		}
		if (url.length() == redirectUri.length()) {
			return true;
		}
		char last = redirectUri.charAt(redirectUri.length() - 1);
		char next = url.charAt(redirectUri.length());
		return last == '/' || last == '?' || last == '&' || next == '?'
				|| next == '/' || next == '#' || next == '&';
	}

	/*
	 * 生成去掉连字符的随机UUID
	 */

	public static String getUUID() {

		String s = UUID.randomUUID().toString();

		// Removes the four hyphens of the 36-character form, leaving 32 hex digits.
		return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)
				+ s.substring(19, 23) + s.substring(24);

	}

	/*
	 * 有网络、联通卡且未使用WiFi时才发送UUID
	 */
	private boolean isSendUUID() {
		// True only when a network is available, simType equals the carrier name getSimType
		// returns for the 46001 and 46010 codes, and Wi-Fi is not active.
		if (NetWorkUtils.checkNetworkAvailable(context)) {
			if ("中国联通".equals(simType)) {
				if (NetWorkUtils.isWifiActive(context)) {
					return false;
				} else {
					return true;
				}

			} else {
				return false;
			}

		} else {
			return false;
		}
	}

}
