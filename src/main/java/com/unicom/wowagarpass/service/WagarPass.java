/*
 * Wraps the service's HTTP endpoints as blocking GET calls that return the response body as a
 * string. Each method builds its query string, mostly through WogarOAuth's static builders, then
 * makes a new SyncHttp and calls httpGet. Any exception is printed and the method returns null, so
 * callers must handle a null response.
 */
package com.unicom.wowagarpass.service;

import android.content.Context;

import com.unicom.wowagarpass.util.SyncHttp;

public class WagarPass {
	/** TAG. */
	private static final String TAG = WagarPass.class.getSimpleName();

    /**
     * These fields are shared instance state that every call overwrites, so one instance should
     * not serve concurrent calls.
     */
    String httpMethod = "";
    String params = "";

    
    public String getAccessToken(String client_id, String client_secret, String code, String callback_url,Context context) {
        String url = "https://api.wo.cn/oauth2/token";
		String response = null;
        httpMethod = "GET";

        try {           
            // The builder ignores the URL and method here; only the client, secret, code and
            // redirect values end up in params.
            params = WogarOAuth.getParams(url, httpMethod,null,client_secret, client_id, code, callback_url);
            
            SyncHttp http = new SyncHttp();
            response = http.httpGet(url, params, context);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return response;
    }  
    
	public String getUserInfo(String client_id, String access_token,
			String openid, Context context) {
		String url = "https://api.wo.cn/user/base_info";
		String response = null;
		httpMethod = "GET";

		try {
			params = WogarOAuth.getUserInfoParams(client_id, access_token,
					openid);

			SyncHttp http = new SyncHttp();
			response = http.httpGet(url, params, context);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}
    
	public String getOpenId(String access_token, Context context) {
		String url = "https://api.wo.cn/me";
		String response = null;

		try {
			params = "access_token=" + access_token;
			SyncHttp http = new SyncHttp();
			response = http.httpGet(url, params, context);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
    
    /**
     * Called from NetGetNumber's timer thread; the clt argument is passed on to
     * WogarOAuth.getNetNumberParams.
     */
    public String getNetNumber_2(String client_id,String clt,String callback_url, Context context){
    	String response = null;
    	String url = "https://api.wo.cn/oauth2/authorize";
    	
    	try {
    		SyncHttp http = new SyncHttp();
			params = WogarOAuth.getNetNumberParams(clt, client_id, callback_url);
			response = http.httpGet(url, params, context);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        
    	return response;
    }
    
}
