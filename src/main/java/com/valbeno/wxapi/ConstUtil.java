/*
 * Holds app-wide static values: network result codes, the API key and the WeChat, QQ and merchant
 * identifiers, and mutable shared state. QqEntry writes openidString after a QQ login and reads
 * strFileDir when it builds screenshot paths.
 */
package com.valbeno.wxapi;

public class ConstUtil {
    public static final int NETCONNECT_FAILED = 0;
    public static final int NETCONNECT_SUCCESS = 1;
    public static final String API_KEY = "YOUR_API_KEY"; // API密钥-商户号平台设定的密钥key

    public static String openidString = "";
    public static String strFileDir = "";
    // 用来区别是否分享成功
    public static int wxShareState = 1;

    // 微信appid,appSecre,QQappid
    public static String wxappid = "YOUR_WX_APP_ID";
    public static String wxAppSecre = "YOUR_WX_APP_SECRET";
    public static String qqAppid = "YOUR_QQ_APP_ID";

    //商户号
    public static String MCH_ID = "YOUR_MCH_ID";

}
