/*
 * Shared string and number constants for the OAuth login flow: service endpoints, fixed request
 * parameters, storage keys and callback type tags. AUTHORIZE_URL is assembled from the parameter
 * constants when the class loads.
 */
package com.unicom.wowagarpass.util;

public class Constants { 
    /**
     * Same name the dialogs pass as a literal to getSharedPreferences, so changing one without the
     * other splits the stored settings.
     */
    public static final String APP_SHARE_NAME = "WagarPass";    

    // 测试地址
    public static final String TEST_URL = "http://api.wobendi.cn";
    // 正式地址
    public static final String FORMAL_URL = "http://api.wo.cn";
    public static final String FORMAL_URL_HTTPS = "https://api.wo.cn";
    public static final String DEVELOPMENT_URL = "http://api.wo.cn";
    public static final String REQUEST_TOKEN_URL = "https://api.wo.cn/oauth2/token";
    
    public static final String AUTHORIZE_URL_HOST = "https://api.wo.cn/oauth2/authorize";
    // 网关取号地址
    public static final String NET_GETNUMBER_URL = "https://api.wo.cn/oauth2/clientInt"; 
    
    /**
     * 获取用户信息的地址
     */
    public static final String NET_GET_USER_INFO_URL = "https://api.wo.cn/user/base_info";
    public static final String NET_GET_OPEN_ID_URL = "https://api.wo.cn/me";
    
    /**
     * 上传imsi的地址
     */
    public static final String POST_IMSI_URL = "https://api.wobendi.cn/oauth2/acquireMobile";
    /**
     * 应用权限，作用域
     */
    public static final String SCOPE = "read";
    /**
     * Fixed state value built into AUTHORIZE_URL. The dialogs instead check callbacks against the
     * "state" entry kept in preferences.
     */
    public static final String STATE = "test";
    /**
     * 权限请求方式，请求code的认证方式：authorization_code
     */
    public static final String GRANT_TYPE = "authorization_code";
    /**
     * 授权页面的显示方式
     */
    public static final String DISPLAY = "mobile";
    /**
     * 返回类型为token,授权页面直接跳转，返回参数为Token
     */
    public static final String RESPONSE_TYPE_TOKEN = "token";
    /**
     * 返回类型为code,授权页面直接跳转，返回参数为code
     */
    public static final String RESPONSE_TYPE_CODE = "code";
    
    // 存储的键值
    public static final String TOKEN_KEY = "token";
    public static final String INFO_KEY = "info";
    
    /**
     * Private; used only to join query parameters inside AUTHORIZE_URL.
     */
    private static final String SYMBOL = "&";
    public static final String  ENCODE_HTTP = "UTF-8";
    public static final String HTTP_METHOD = "GET";
    
    /**
     * Yields the host followed by "?scope=read&state=test&display=mobile&response_type=code&". The
     * trailing separator lets a caller append further parameters directly.
     */
    public static final String AUTHORIZE_URL = AUTHORIZE_URL_HOST + "?scope="
        + SCOPE + "&state=" + STATE + SYMBOL + "display="+ DISPLAY +"&response_type="
        + RESPONSE_TYPE_CODE + SYMBOL;

    
    public static final int REQUEST_CODE = 1;
    public static final String GET_CODE="get_code";
    public static final String GET_TOKEN="get_token";
    public static final String GET_USER_INFO="get_user_info";
    

}
