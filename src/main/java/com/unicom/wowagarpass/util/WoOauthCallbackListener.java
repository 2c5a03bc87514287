/*
 * Callbacks from the login dialogs: one delivers the token-exchange result with a type tag, the
 * other fires when the login page has loaded.
 */
package com.unicom.wowagarpass.util;

public  interface WoOauthCallbackListener {
	//返回access_token的接口
	public void onResultCallback(String result,int type);
	//返回蒙层到主界面的接口
	public void onMongoliaLayerFinish();	
}
