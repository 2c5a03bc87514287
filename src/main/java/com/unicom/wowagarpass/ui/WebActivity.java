/*
 * Hosts a full-screen WebView that loads an authorization URL read from shared preferences and
 * catches the redirect back to the stored redirect_uri. An intent extra picks the mode: return the
 * code at once, trade it for a token on a worker thread, or fetch user info with a saved token and
 * openid. Worker threads post their results to mhandler, which sets result code 1 with an "info"
 * extra and finishes. A random unikey is put in the URL only when the SIM carrier name matches and
 * Wi-Fi is off. Preferences supply url, client_id, client_secret, redirect_uri and state, and hold
 * the token and openid saved by a token run.
 */
package com.unicom.wowagarpass.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.unicom.wowagarpass.service.WagarPass;
import com.unicom.wowagarpass.util.Constants;
import com.unicom.wowagarpass.util.CryptLib;
import com.unicom.wowagarpass.util.NetWorkUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity {
	private Context context;
	ProgressBar pb;
	WebView webView;
	SharedPreferences share;
	private TelephonyManager telManager;
	/**
	 * Dashless key from getUUID; handler cases 2 and 3 reload the page with it.
	 */
	private String uuid = "";
	private String imsi = "";
	String src = "";
	String dest = null;
	CryptLib _crypt = null;
	private LinearLayout ll;
	/**
	 * Stays empty unless an extra carries its expected value, and then the redirect handler
	 * answers with an error message.
	 */
	String type = ""; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		share = context.getSharedPreferences(Constants.APP_SHARE_NAME,
				Context.MODE_PRIVATE);
		////////////////////////////获得想要返回的参数/////////////////////////
		try {
			String code = getIntent().getStringExtra("code");
			String token = getIntent().getStringExtra("token");
			String userinfo = getIntent().getStringExtra("userinfo");
			// Each check sets type only when its key holds the matching value; with several
			// matches the later check wins, so get_user_info beats get_token, which beats
			// get_code.
			if (code!= null && code.equals("get_code")) {
				type = code;
			}
			if (token!=null &&  token.equals("get_token")) {
				type = token;
			}
			if (userinfo!=null &&  userinfo.equals("get_user_info")) {
				type = userinfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// InitView must run first because init calls methods on webView.
		InitView();
		netGetNumber();

	}

	private void InitView() {
		ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);// 方向为垂直方向
		pb = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		pb.setMax(100);
		ViewGroup.LayoutParams pa_progress = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 10);
		ll.addView(pb, pa_progress);
		webView = new WebView(context);
		ViewGroup.LayoutParams pa = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		ll.addView(webView, pa);
		setContentView(ll);
	}

	private void netGetNumber() {
		uuid = getUUID();
		// When no key is sent, the URL still gets an empty "unikey=" parameter.
		if (isSendUUID()) {
			init(uuid);
		} else {
			init("");
		}
	}

	/**
	 * True only when a network is up, the SIM carrier name matches, and Wi-Fi is not active.
	 */
	private boolean isSendUUID() {
		if (NetWorkUtils.checkNetworkAvailable(context)) {
			if ("中国联通".equals(getSimType())) {
				if (NetWorkUtils.isWifiActive(context)) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else
			return false;
	}

	private void getNetNumber() {
		new Thread() {
			@Override
			public void run() {
				String clt = "0";
				WagarPass wagarPass = new WagarPass();
				String client_id = share.getString("client_id", "");
				String redirect_uri = share.getString("redirect_uri", "");
				String result = wagarPass.getNetNumber_2(client_id,clt,redirect_uri,context);
				if (result.contains("location")) {
					JSONObject data;
					try {
						data = new JSONObject(result);
						String location = data.getString("location");
						Message msg = new Message();
						msg.obj = location;
						msg.what = 1;
						mhandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	private void showResponseResult(HttpResponse response) {
		if (response == null) {
			return;
		}
		HttpEntity httpEntity = response.getEntity();
		try {
			InputStream inputStream = httpEntity.getContent();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream));
			String result = "";
			String line = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			Message msg = new Message();
			msg.obj = response;
			msg.what = 3;
			mhandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Built on the main thread during construction, so worker threads post here to set the result
	 * and finish. Cases 1 and 4 expect a String in obj.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				intent.putExtra("info", (String) msg.obj);
				setResult(1, intent);
				finish();
				break;
			case 2:
				init(uuid);
				break;
			case 3:
				init(uuid);
				break;
			case 4:
				intent.putExtra("info", (String) msg.obj);
				setResult(1, intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	private void init(String uuid) {
		String urlStrShare = share.getString("url", "");
		// With no stored url nothing loads and the WebView stays blank.
		if ("".equals(urlStrShare)) {
			return;
		}
		final String urlStr = urlStrShare+'&'+"unikey="+uuid+"&clt="+"0";
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webView.requestFocus();
		webView.loadUrl(urlStr);
		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				int length = url.length();
				// 回调须带回配置时生成的state
				if (length < 70 && isRedirectUrl(url)
						&& url.contains("state=" + share.getString("state", ""))) {
					if (type.equals("get_code")) {
						String[] codes_urls = url.split("=");
						String codes_url = codes_urls[1];
						String[] codes = codes_url.split("&");
						String code = codes[0];
						Message msg = new Message();
						msg.obj = "CODE:" + code;
						msg.what = 1;
						mhandler.sendMessage(msg);

					} else if (type.equals("get_token")) {
						String[] codes_urls = url.split("=");
						String codes_url = codes_urls[1];
						String[] codes = codes_url.split("&");
						String code = codes[0];
						String client_id = share.getString("client_id", "");
						String client_secret = share.getString("client_secret",
								"");
						String redirect_uri = share.getString("redirect_uri",
								"");
						// Runs on a worker thread; its reply is returned through handler case 1.
						getAccessToken(client_id, client_secret, code,
								redirect_uri);
					}else if(type.equals("get_user_info")){
						String client_id = share.getString("client_id", "");
						// Reads the token and openid stored by an earlier get_token run; they
						// default to "".
						String access_token = share.getString("token", "");
						String openid = share.getString("openid", "");
						getUserInfo(client_id,access_token,openid);
					}else {
						Message msg = new Message();
						msg.obj = "intent传参异常，请使用正确的key和value";
						msg.what = 1;
						mhandler.sendMessage(msg);
					}
					// Returning true keeps the WebView from loading the redirect page.
					return true;
				}
				return false;
			}

		};
		webView.setWebViewClient(client);
		webView.setWebChromeClient(new webChromeClient());
	}

	private boolean isRedirectUrl(String url) {
		String redirect_uri = share.getString("redirect_uri", "");
		// An empty redirect_uri accepts every URL.
		if ("".equals(redirect_uri)) {
			return true;
		}
		if (url == null || !url.startsWith(redirect_uri)) {
			return false;
		}
		if (url.length() == redirect_uri.length()) {
			return true;
		}
		char next = url.charAt(redirect_uri.length());
		return next == '?' || next == '#' || next == '&'
				|| redirect_uri.endsWith("/") || redirect_uri.endsWith("?");
	}

	protected void getAccessToken(final String client_id,
			final String client_secret, final String code,
			final String redirect_uri) {
		new Thread() {
			public void run() {
				super.run();
				WagarPass wagarPass = new WagarPass();
				String result = wagarPass.getAccessToken(client_id,
						client_secret, code, redirect_uri, context);
				// 存入token和openid
				String openid = JsonAnalysis(result, "openid");
				String access_token = JsonAnalysis(result, "access_token");
				saveSharePreTokenAndOpenId(access_token, openid);
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				mhandler.sendMessage(msg);
			};
		}.start();
	}
	
	protected void getUserInfo(final String client_id,final String access_token,final String openid){
		new Thread(){
			public void run() {
				super.run();
				WagarPass wagarPass = new WagarPass();
				String result = wagarPass.getUserInfo(client_id, access_token, openid, context);
				Message msg = new Message();
				msg.obj = result;
				// Case 4 ends the same way as case 1: the reply goes back as "info" with result
				// code 1.
				msg.what = 4;
				mhandler.sendMessage(msg);
			};
		}.start();
	}
	
	private class webChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				// Nothing sets the bar visible again, so it stays hidden on later page loads.
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * 将token和openid存入preferences
	 */
	private void saveSharePreTokenAndOpenId(String token, String openid) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				Constants.APP_SHARE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("token", token);
		editor.putString("openid", openid);
		// commit writes synchronously; here it runs on the worker thread.
		editor.commit();
	}

	/**
	 * Reads a string value from a JSON string; returns "" if parsing fails.
	 */
	private String JsonAnalysis(String data, String key) {
		try {
			return new JSONObject(data).getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private String getDeviceType() {
		// telManager is only assigned inside getSimType, so that must run first.
		return telManager.getDeviceSoftwareVersion();
	}

	private String getSimType() {
		// 返回运营商名称
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Three prefix groups map to carrier names. Any other value, or null, falls through to an
		// "operator-name-deviceId" string that never equals the name isSendUUID checks.
		String operator = telManager.getSimOperator();
		String SubscriberId = telManager.getSubscriberId();
		if (operator != null) {

			if (operator.equals("46000") || operator.startsWith("46002")
					|| operator.startsWith("46007")) {
				return "中国移动";
			} else if (operator.startsWith("46001") || operator.startsWith("46010")) {
				return "中国联通";
			} else if (operator.startsWith("46003")) {
				return "中国电信";
			}
		}
		String ISPName = telManager.getNetworkOperatorName();
		String DeviceId = telManager.getDeviceId();
		return operator + "-" + ISPName + "-" + DeviceId;
	}

	public static String getUUID() {
		UUID uuid = UUID.randomUUID();
		String str = uuid.toString();
		// The canonical 36-character form has hyphens at 8, 13, 18 and 23; cutting them out leaves
		// 32 hex characters.
		str = str.substring(0, 8) + str.substring(9, 13) + str.substring(14, 18)
				+ str.substring(19, 23) + str.substring(24);
		return str;
	}
}
