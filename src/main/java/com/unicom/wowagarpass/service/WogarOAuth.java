/*
 * Drives the authorization flows and builds the query strings that WagarPass sends. The instance
 * methods write the client settings and an authorize URL into the "WagarPass" preferences, which
 * NetGetNumber reads later. They also check network and SIM state before starting either manual
 * mode (a Manual_Dialog) or automatic mode (a loading view plus a delayed NetGetNumber). The
 * static builders join name=value pairs with "&". The constructor sets the shared static uuid that
 * getNetNumberParams later sends as unikey.
 */
package com.unicom.wowagarpass.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.unicom.wowagarpass.util.NetWorkUtils;
import com.unicom.wowagarpass.util.Utils;
import com.unicom.wowagarpass.util.WoOauthCallbackListener;
import com.unicom.wowagarpass.view.Manual_Dialog;
import com.unicom.wowagarpass.view.RefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class WogarOAuth {
	private static final String TAG = "MainActivity";
	private Context context;
	RefreshView dialog;
	SharedPreferences share;
	/**
	 * Static, so every WogarOAuth constructor replaces it for all callers; getNetNumberParams
	 * sends whatever value the latest construction left here.
	 */
	private static String uuid;

	public WogarOAuth(Context mContext) {
		this.context = mContext;
		uuid = getUUID();
	}

	/**
	 * Strips the four hyphens from a random UUID at indexes 8, 13, 18 and 23, leaving 32 hex
	 * characters; "12345678-9abc-def0-1234-56789abcdef0" becomes
	 * "123456789abcdef0123456789abcdef0".
	 */
	public static String getUUID() {
		String s = UUID.randomUUID().toString();
		return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)
				+ s.substring(19, 23) + s.substring(24); 
	}

	public void setTokenParams(String client_id, String redirect_uri) {

		// The state is the first 8 hex characters of a fresh hyphen-free UUID, stored with the URL
		// so a later step can read it back from preferences.
		String state = getUUID().substring(0, 8);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder
				.append("https://api.wo.cn/oauth2/authorize?scope=read&state=" + state + "&display=mobile&response_type=code&");
		urlBuilder.append("client_id=");
		urlBuilder.append(client_id);
		urlBuilder.append("&");
		urlBuilder.append("redirect_uri=");
		urlBuilder.append(redirect_uri);
		// commit writes synchronously, so the keys are in place before any NetGetNumber reads
		// client_id and redirect_uri.
		SharedPreferences share = context.getSharedPreferences("WagarPass",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("url", urlBuilder.toString());
		edit.putString("client_id", client_id);
		edit.putString("redirect_uri", redirect_uri);
		edit.putString("state", state);
		edit.commit();
	}

	public void setCodeParams(String client_id, String client_secret,
			String redirect_uri) {
		// Same as setTokenParams, except it also stores client_secret under its own key.
		String state = getUUID().substring(0, 8);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder
				.append("https://api.wo.cn/oauth2/authorize?scope=read&state=" + state + "&display=mobile&response_type=code&");
		urlBuilder.append("client_id=");
		urlBuilder.append(client_id);
		urlBuilder.append("&");
		urlBuilder.append("redirect_uri=");
		urlBuilder.append(redirect_uri);
		share = context.getSharedPreferences("WagarPass", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("url", urlBuilder.toString());
		edit.putString("client_id", client_id);
		edit.putString("client_secret", client_secret);
		edit.putString("redirect_uri", redirect_uri);
		edit.putString("state", state);
		edit.commit();
	}

	public static final String ENCODING = "UTF-8";

	/*
	 * build the token request params
	 */
	public static String getParams(String serverRequestUrl,
			String httpMethod, String callBack, String client_secret,
			String client_id,String code,String callback_url) throws Exception {

		// Values are appended as given, without encode, producing for example
		// "client_id=a&client_secret=b&code=c&grant_type=authorization_code&redirect_uri=d".
		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append("client_id=");
		urlBuilder.append(client_id);
		urlBuilder.append("&");
		urlBuilder.append("client_secret=");
		urlBuilder.append(client_secret);
		urlBuilder.append("&");
		urlBuilder.append("code=");
		urlBuilder.append(code);
		urlBuilder.append("&");
		urlBuilder.append("grant_type=");
		urlBuilder.append("authorization_code");
		urlBuilder.append("&");
		urlBuilder.append("redirect_uri=");
		urlBuilder.append(callback_url);
		
		return urlBuilder.toString();
	}
	
	public static String getNetNumberParams(String clt,String client_id,String callback_url) throws Exception{
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("client_id=");
		urlBuilder.append(client_id);
		urlBuilder.append("&");
		urlBuilder.append("scope=");
		urlBuilder.append("read");
		urlBuilder.append("&");
		urlBuilder.append("response_type=");
		urlBuilder.append("token");
		urlBuilder.append("&");
		urlBuilder.append("display=");
		urlBuilder.append("mobile");
		urlBuilder.append("&");
		// Reads the static uuid, so a WogarOAuth must be constructed first or unikey carries null.
		urlBuilder.append("unikey=");
		urlBuilder.append(uuid);
		urlBuilder.append("&");
		urlBuilder.append("clt=");
		// The clt value here is the literal "0", whatever clt argument was passed in.
		urlBuilder.append("0");
		urlBuilder.append("&");		
		urlBuilder.append("redirect_uri=");
		urlBuilder.append(callback_url);
		
		return urlBuilder.toString();		
	}
	
	public static String getUserInfoParams(String client_id,String access_token,String openid) throws Exception{
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("client_id=");
		urlBuilder.append(client_id);
		urlBuilder.append("&");
		urlBuilder.append("access_token=");
		urlBuilder.append(access_token);
		urlBuilder.append("&");
		urlBuilder.append("openid=");
		urlBuilder.append(openid);
		urlBuilder.append("&");
		// The result ends with a trailing "&", e.g. "client_id=a&access_token=b&openid=c&".
		return urlBuilder.toString();
	}

	/*
	 * 手动授权模式
	 */
	public void manualAuthorizationMode(WoOauthCallbackListener listener,boolean isNetGetNUmber,int themeStyle) {
		// 判断网络连接
		if (NetWorkUtils.checkNetworkAvailable(context)==false) {
			// With no network it shows a toast and returns without opening any dialog.
			Toast.makeText(context, "网络不可用", Toast.LENGTH_LONG).show();
			return;
		}

		// 检查运营商
		String type = Utils.getSimType(context);
		// Passes the SIM operator string to Manual_Dialog, which receives the listener for the
		// result.
		new Manual_Dialog(context, listener, type,isNetGetNUmber,themeStyle);

	}

	/*
	 * 获取用户信息
	 */
	public String getUserInfo(String access_token, String openid,
			String client_id) {
		return new WagarPass().getUserInfo(client_id, access_token, openid, context);

	}

	public String getOpenId(String access_token) {
		return new WagarPass().getOpenId(access_token, context);
	}

	/*
	 * 判断com.unicom.wopluslife是否安装
	 */

	public boolean fetchOauth() {
		// Collects every installed package name and checks the list for one fixed name; with a
		// null package list it returns false.
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {

			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains("com.unicom.wopluslife");
	}

	/*
	 * 自动授权模式
	 */
	public String automaticAuthorizeMode(WoOauthCallbackListener listener,
			float screenWidth, float screenHeight,int delaytime,int theme) {
		String result;
		// 判断网络连接
		if (!NetWorkUtils.checkNetworkAvailable(context)) {
			Toast.makeText(context, "网络不可用", Toast.LENGTH_LONG).show();
			return "网络不可用";
		}
		// 判断链接类型,是wifi连接就提示
		if (NetWorkUtils.isWifiActive(context)) {
			return "wifi的情况下，不能启动自动模式";
		} else {

			// 非联通sim卡情况下,不开启自动模式
			if (!"中国联通".equals(Utils.getSimType(context))) {
				result = "非中国联通sim卡，不能启动自动模式";
				return result;

			} else {
				try{
					NetGetNumber ngn = new NetGetNumber(context, listener,
							screenWidth, screenHeight,delaytime,theme);
						// The loading view is shown before the timer starts, so it covers the
						// delay; on failure NetGetNumber gets a RefreshView with the same context
						// and theme and dismisses it.
						dialog= RefreshView.getInstance(context, theme);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						ngn.startNetGetNumber();// 延时后在定时线程中请求
						result = "等待响应...";

				
				}catch(Exception e){
					return e.toString();
				}
				// The return value only reports that the request started; the real outcome reaches
				// the listener later, from NetGetNumber's handler.
				return result;
			}

		}

	}

	/**
	 * 
	 * encode data using RFC 3986.
	 * 
	 * @param s
	 *            string to encode 将字符串进行Url编码
	 * @return encoded string
	 */

	public static String encode(String s) {
		// A null input becomes the empty string instead of failing.
		if (s == null) {
			return "";
		}
		String encoded = "";
		try {
			encoded = URLEncoder.encode(s, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < encoded.length(); i++) {
			char c = encoded.charAt(i);
			// URLEncoder uses form encoding, so this loop rewrites it: "a b*~" encodes to
			// "a+b*%7E", and the loop turns that into "a%20b%2A~".
			if (c == '+') {
				sBuilder.append("%20");
			} else if (c == '*') {
				sBuilder.append("%2A");
			} else if (c == '%' && (i + 1) < encoded.length()
					&& encoded.charAt(i + 1) == '7' && (i + 2) < encoded.length()
					&& encoded.charAt(i + 2) == 'E') {
				sBuilder.append("~");
				// Skips the "7E" just matched so the two characters are not copied after the "~".
				i += 2;
			} else {
				sBuilder.append(c);
			}
		}
		return sBuilder.toString();
	}

	/** 生成时间戳 */
	private static String generateTimeStamp() {
		// Whole seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 生成签名随机数 */
	private static String generateNonce() {
		Random random = new Random();
		// nextInt(9876599) gives 0 to 9876598, so the seed number is in the range 123400 to
		// 9999998 before hashing.
		String result = String.valueOf(random.nextInt(9876599) + 123400);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(result.getBytes());
			byte[] b = md.digest();
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed in Java, so negatives get 256 added to land in 0 to 255, and
				// values under 16 get a leading zero to keep two hex digits per byte.
				int i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable, in which case the unhashed decimal number is
		// returned.
		return result;
	}

}
