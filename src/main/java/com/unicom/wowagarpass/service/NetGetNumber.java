package com.unicom.wowagarpass.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.unicom.wowagarpass.util.NetWorkUtils;
import com.unicom.wowagarpass.util.WoOauthCallbackListener;
import com.unicom.wowagarpass.view.PopupDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NetGetNumber {
	private int delaytime;
	private Context context;
	private SharedPreferences share;
	WoOauthCallbackListener listener;
	float screenWidth;
	float screenHeight;
	int theme;
	public NetGetNumber(final Context mContext, WoOauthCallbackListener listener,
			float screenWidth, float screenHeight,int delaytime,int theme) {
		this.context = mContext;
		this.delaytime = delaytime;
		this.listener = listener;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.theme = theme;
		share = context.getSharedPreferences("WagarPass",Context.MODE_PRIVATE);
	}
	public void startNetGetNumber(){
		Timer timer = new Timer();
		timer.schedule(task,delaytime * 1000);
	}
	TimerTask task = new TimerTask() {				
		@Override
		public void run() {
				if(NetWorkUtils.checkNetworkAvailable(context)&&!NetWorkUtils.isWifiActive(context)){
					String clt="0";
					WagarPass wagarPass = new WagarPass();
					String client_id = share.getString("client_id", "");
					String redirect_uri = share.getString("redirect_uri","");
					String result = wagarPass.getNetNumber_2(client_id,clt,redirect_uri,context);
					if(result != null && result.contains("location")){
						try {
							JSONObject data = new JSONObject(result);
							String location = data.getString("location");
							String secureLv = data.getString("secureLv");
							String mobile = data.getString("mobile");
							
							String dataNet = null;
							if("2".equals(secureLv)){
								dataNet = location+"&-&"+secureLv+"&-&"+mobile;	
								
							}else{
								dataNet = location+"&-&"+secureLv;	
							}
							Message msg= new Message();
							msg.obj = dataNet;
							msg.what =1;
							mhandler.sendMessage(msg);							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
				
		}

	};
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				String dataNet = msg.obj.toString();
				String location = dataNet.split("&-&")[0];
				String secureLv = dataNet.split("&-&")[1];
				String mobile = "";
				if("2".equals(secureLv)){
					mobile = dataNet.split("&-&")[2];		
					int secLv = Integer.valueOf(secureLv).intValue();
					new PopupDialog(context, listener, screenWidth,
							screenHeight, location, secLv,theme,mobile);
				}else{
					int secLv = Integer.valueOf(secureLv).intValue();
					new PopupDialog(context, listener, screenWidth,
							screenHeight, location, secLv,theme,mobile);
				}
				

		};
	};
}
