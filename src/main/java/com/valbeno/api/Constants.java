/*
 * Holds the fixed server addresses, the signing key and timestamp, and labels that the request
 * classes build URLs and MD5 hashes from; AppRequest joins KEY and TIME_STAMP into every hash it
 * makes.
 */
package com.valbeno.api;

public class Constants {

    public static final String HOST = "http://www.shop-site.example/";
    // app
    public static final String APP_URL = HOST + "api/app.php";

    // CONSTANT
    public static final String KEY = "YOUR_AUTH_KEY";
    public static final String SHIPPING = "21";

    /**
     * The %1$d slot takes a user id through AppRequest.getUserThum, so id 7 gives HOST followed by
     * data/avatar/7_thum.jpg.
     */
    public static final String THUM_URL_FORMAT = HOST + "data/avatar/%1$d_thum.jpg";

    /** 时间戳:1234134123l */
    public static final long TIME_STAMP = 1234134123l;

    public static final String RULE_URL = HOST + "/mart.php?id=671&share=0";
    public static final String SERVICE_URL = HOST + "/mart.php?id=70&share=0";
    public static final String ABOUT_URL = HOST + "...";
    public static final String[] ORDER_STATUS = new String[] { "未确认", "已确认",
            "已取消", "无效", "退货", "分单" };

    /** 客服电话 */
    public static final String PHONE_NUMBER = "400-0000000";

}
