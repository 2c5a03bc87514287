/*
 * Shows a web login page in a WebView that fills a dialog the user cannot cancel by tapping
 * outside, and turns the page's redirect into a token callback. The constructor builds the dialog
 * and calls netGetNumber. That method uses isSendUUID to pick the key passed to init. init loads
 * the stored "url" preference and installs a WebViewClient. When a short redirect carries the
 * stored state, its code is handed to getAccessToken. That method fetches the token on a
 * background thread and posts it to mhandler, which reports it to the listener and closes the
 * dialog.
 */
package com.unicom.wowagarpass.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.unicom.wowagarpass.service.WagarPass;
import com.unicom.wowagarpass.util.AddUA;
import com.unicom.wowagarpass.util.CryptLib;
import com.unicom.wowagarpass.util.MResource;
import com.unicom.wowagarpass.util.NetWorkUtils;
import com.unicom.wowagarpass.util.WoOauthCallbackListener;

import java.util.UUID;

/**
 * 仿SDK主界面
 */
public class SecLvTwo {

    private WebView webView;// 网页
    private String simType;
    private LinearLayout ll;
    private Dialog dialog;
    private WoOauthCallbackListener listener;
    private int typeCallBack;
    private Context context;
    private String mobile;
    private SharedPreferences share;
    boolean isNetGetNUmber;
    private String uuid = "";
    private String imsi = "";
    private String src = "";
    private String dest = null;
    private CryptLib _crypt = null; // 加密工具类
    private String type = "";

    public SecLvTwo(Context context,
                    WoOauthCallbackListener listener, int screenWidth, int screenHeight,
                    String type, boolean isNetGetNUmber, int typeCallBack, String mobile) {
        this.context = context;
        this.simType = type;
        this.listener = listener;
        this.typeCallBack = typeCallBack;
        this.mobile = mobile;
        this.isNetGetNUmber = isNetGetNUmber;

        // These private preferences hold url, redirect_uri, state, client_id and client_secret,
        // all read later by init and the WebViewClient.
        share = context.getSharedPreferences("WagarPass", Context.MODE_PRIVATE);

        // 创建一个Dialog并设置dialog模式
        dialog = new Dialog(context, MResource.getIdByName(context, "style", "Dialog"));
        // 设置dialog的点击空白区域不能取消dialog。
        dialog.setCanceledOnTouchOutside(false);
        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        webView = new WebView(context);
        // 给WebView设置自定义的UA
        webView.getSettings().setUserAgentString(AddUA.addUA(context));
        // The caller's pixel sizes are used directly, so the WebView takes exactly screenWidth by
        // screenHeight inside the vertical layout.
        ViewGroup.LayoutParams pa = new ViewGroup.LayoutParams(screenWidth, screenHeight);

        ll.addView(webView, pa);
        dialog.setContentView(ll);
        // Runs last, after the WebView is in the dialog, because the page-finished callback shows
        // this dialog.
        netGetNumber();
    }

    /**
     * 联网送unikey值
     */
    private void netGetNumber() {
        // A fresh key is generated on every construction. init receives it only when isSendUUID is
        // true and isNetGetNUmber is set; otherwise init gets an empty string.
        uuid = SecLvTwo.getUUID();
        /**
         * 判断浮层是否发送uuid
         */
        if (isSendUUID()) {
            // 是否需要联网取号
            if (isNetGetNUmber) {
                init(uuid);
            } else {
                init("");
            }
            return;
        }
        init("");
    }

    /**
     * 初始化控件，联网调接口
     *
     * @param uuid
     */
    private void init(String uuid) {
        String urlStrShare = share.getString("url", "");
        // With no stored url the method returns before any client is set, so the dialog is never
        // shown and onMongoliaLayerFinish never fires.
        if ("".equals(urlStrShare)) {
            return;
        }
        uuid = "";
        // Parameters are joined with '&', so the stored url is expected to already contain its own
        // query string.
        String urlStr = urlStrShare + "&" + "unikey=" + uuid + "&clt=" + 0 + "&change_account=" + 1;
        WebSettings webSettings = webView.getSettings();
        // 设置浏览器可以支持js脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webView.requestFocus();

        webView.loadUrl(urlStr);
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, not only the first. Each time it fills the
                // .phone field with mobile, shows the dialog and calls onMongoliaLayerFinish.
                webView.loadUrl("javascript:$(document).ready(function () {" +
                        "$(\".phone\").val(" + mobile + ");" +
                        "});");
                dialog.show();
                if (listener != null) {
                    listener.onMongoliaLayerFinish();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int length = url.length();
                // URLs of 70 characters or more are never intercepted and load normally in the
                // WebView.
                if (length < 70) {

                    if (url.contains("http://passport.wo.cn/h5")) {
                        return false;
                    } else {
                        // If no redirect_uri is stored, the prefix test is skipped and only the
                        // state test decides.
                        String redirect_uri = share.getString("redirect_uri", "");
                        // 回调须带回配置时生成的state
                        if ((!"".equals(redirect_uri) && !url.startsWith(redirect_uri))
                                || !url.contains("state=" + share.getString("state", ""))) {
                            return false;
                        }
                        // The code is read as the value of the first parameter, whatever its name.
                        // For "cb?code=abc&state=xyz" the split on "=" gives "abc&state" at index
                        // 1, and the split on "&" leaves "abc".
                        String[] codes_urls = url.split("=");
                        if (codes_urls.length < 2) {
                            return false;
                        }
                        String codes_url = codes_urls[1];
                        String[] codes = codes_url.split("&");
                        String code = codes[0];
                        String client_id = share.getString("client_id", "");
                        String client_secret = share.getString("client_secret", "");
                        getAccessToken(client_id, client_secret, code, redirect_uri, listener);
                        // Returning true keeps the WebView from loading the callback URL itself.
                        return true;
                    }

                }
                return false;
            }


        };

        webView.setWebViewClient(client);

    }

    /**
     * 联网走获取token的接口
     *
     * @param client_id
     * @param client_secret
     * @param code
     */
    protected void getAccessToken(final String client_id, final String client_secret, final String code, final String redirect_uri, final WoOauthCallbackListener listener) {
        // The token request runs off the calling thread. Its result, possibly null, goes to
        // mhandler as message 1.
        new Thread() {
            public void run() {
                super.run();
                WagarPass wagarPass = new WagarPass();
                String result = wagarPass.getAccessToken(client_id, client_secret, code, redirect_uri, context);
                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                mhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs SecLvTwo. That thread must have one for the dialog work here to run.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String token = (String) msg.obj;
            // A null token leaves the dialog open and the listener uncalled. msg.what is not
            // checked.
            if (listener != null && token != null) {
                listener.onResultCallback(token, typeCallBack);
                dialog.dismiss();
            }
        }
    };

    /**
     * 生成去掉连字符的随机UUID
     *
     * @return
     */
    public static String getUUID() {
        String s = UUID.randomUUID().toString();
        // A UUID string is 36 characters with hyphens at positions 8, 13, 18 and 23. Joining the
        // five pieces between them gives the 32 hex digits.
        return s.substring(0, 8) + s.substring(9, 13)
                + s.substring(14, 18) + s.substring(19, 23)
                + s.substring(24);
    }

    /**
     * 从以下维度判断是否需要发送uuid
     * 1）：是不是中国联通卡
     * 2）：是非Wi-Fi联网
     *
     * @return
     */
    private boolean isSendUUID() {
        // Returns true only when a network is available, simType equals the carrier name checked
        // here, and Wi-Fi is not active.
        if (NetWorkUtils.checkNetworkAvailable(context)) {//网络可用
            if ("中国联通".equals(simType)) {//是中国联通卡
                if (NetWorkUtils.isWifiActive(context)) {//Wi-Fi联网时不发送
                    return false;
                }
                return true;
            }
        } else {//网络不可用
            return false;
        }

        return false;
    }

}
