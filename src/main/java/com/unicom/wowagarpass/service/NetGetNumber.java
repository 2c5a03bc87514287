/*
 * Looks up the device's phone number once, on a background timer after a delay, then shows the
 * outcome on the thread that built the object. The timer task reads the client id and redirect URI
 * from the "WagarPass" preferences and asks WagarPass for the number, but only on mobile data. It
 * hands the handler either a "&-&"-joined success string (what 1) or the raw response (what 0).
 * The handler then opens a PopupDialog, or dismisses the loading view and reports the failure to
 * the listener.
 */
package com.unicom.wowagarpass.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.unicom.wowagarpass.util.NetWorkUtils;
import com.unicom.wowagarpass.util.WoOauthCallbackListener;
import com.unicom.wowagarpass.view.PopupDialog;
import com.unicom.wowagarpass.view.RefreshView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGetNumber {
	/**
	 * Delay in seconds before the lookup; startNetGetNumber multiplies it by 1000 for
	 * Timer.schedule.
	 */
	private int delaytime;
	private Context context;
	private SharedPreferences share;
	WoOauthCallbackListener listener;
	float screenWidth;
	float screenHeight;
	int theme;
	private Timer timer;
	public NetGetNumber(final Context mContext, WoOauthCallbackListener listener,
			float screenWidth, float screenHeight,int delaytime,int theme) {
		this.context = mContext;
		this.delaytime = delaytime;
		this.listener = listener;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.theme = theme;
		// Holds the values WogarOAuth.setTokenParams or setCodeParams stored; if neither ran
		// first, the task sends empty strings.
		share = context.getSharedPreferences("WagarPass",Context.MODE_PRIVATE);
	}
	public void startNetGetNumber(){
		timer = new Timer();
		// The task is a single field, so each instance can start only once; scheduling the same
		// TimerTask again makes Timer throw IllegalStateException.
		timer.schedule(task,delaytime * 1000);
	}
	TimerTask task = new TimerTask() {				
		@Override
		public void run() {
				timer.cancel();// 只执行一次，结束定时线程
				String result = null;
				// WiFi can be active even when a network is available, so this checks for mobile
				// data; on WiFi or with no network it skips the request and falls through with a
				// null result to the failure message.
				if(NetWorkUtils.checkNetworkAvailable(context)&&!NetWorkUtils.isWifiActive(context)){
					String clt="0";
					WagarPass wagarPass = new WagarPass();
					String client_id = share.getString("client_id", "");
					String redirect_uri = share.getString("redirect_uri","");
					result = wagarPass.getNetNumber_2(client_id,clt,redirect_uri,context);
					// A missing key or malformed JSON raises JSONException, which is caught and
					// also ends in the failure message with the raw response.
					if(result != null && result.contains("location")){
						try {
							JSONObject data = new JSONObject(result);
							String location = data.getString("location");
							String secureLv = data.getString("secureLv");
							String mobile = data.getString("mobile");
							
							String dataNet = null;
							if("2".equals(secureLv)){
								// For example, location "L", secureLv "2" and mobile "M" give
								// "L&-&2&-&M", while secureLv "1" gives "L&-&1".
								dataNet = location+"&-&"+secureLv+"&-&"+mobile;	
								
							}else{
								dataNet = location+"&-&"+secureLv;	
							}
							Message msg= new Message();
							msg.obj = dataNet;
							msg.what =1;
							mhandler.sendMessage(msg);
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
				// 取号失败：关闭加载框，把服务端的应答交给监听
				mhandler.sendMessage(mhandler.obtainMessage(0, result));
		}

	};
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates NetGetNumber, which must therefore have one.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				// On failure, the obj is the server response or null, passed to the listener with
				// code 0.
				if (msg.what != 1) {
					RefreshView refreshView = RefreshView.getInstance(context, theme);
					refreshView.dismiss();
					refreshView.clear();
					if (listener != null) {
						listener.onResultCallback((String) msg.obj, 0);
					}
					return;
				}
				// Splitting "L&-&2&-&M" on "&-&" gives [L, 2, M]; index 2 is read only when
				// secureLv is "2", because only then does the string carry a mobile part.
				String dataNet = msg.obj.toString();
				String location = dataNet.split("&-&")[0];
				String secureLv = dataNet.split("&-&")[1];
				String mobile = "";
				if("2".equals(secureLv)){
					mobile = dataNet.split("&-&")[2];		
					int secLv = Integer.parseInt(secureLv);
					new PopupDialog(context, listener, screenWidth,
							screenHeight, location, secLv,theme,mobile);
				}else{
					int secLv = Integer.parseInt(secureLv);
					new PopupDialog(context, listener, screenWidth,
							screenHeight, location, secLv,theme,mobile);
				}
				

		};
	};
}
