/*
 * Shares content to QQ and Qzone through the Tencent SDK and keeps QQ login data in the private
 * SharedPreferences file "chongdong". handleQQShareCallBackResult stores the openid, the access
 * token and an absolute expiry time. Before each QQ share, setAuthPrams reads these values back
 * and restores them on the Tencent instance if the token has not expired. Each share runs on a new
 * thread, and both share listeners ignore every outcome.
 */
package com.valbeno.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQShareEngine {
    public static final String QQ_TARGET_URL = "http://www.qq.com";

    public static final String QQ_OPEN_ID = "openid";
    public static final String QQ_ACCESS_TOKEN = "access_token";
    public static final String QQ_EXPIRES_IN = "expires_in";

    private int shareType = 5;
    private String mPicPath;

    private Tencent mTencent;
    private Context mContext;

    public QQShareEngine(Context context, String picPath) {
        mContext = context;
        mPicPath = picPath;
        mTencent = Tencent.createInstance(ConstUtil.qqAppid, mContext);

    }

    public static void handleQQShareCallBackResult(Context context,
                                                   JSONObject jsonObj) throws Exception {

        // getString throws JSONException if a key is missing, and parseLong below throws
        // NumberFormatException for a non-numeric expires_in; either one reaches the caller before
        // anything is stored.
        String qq_openId = jsonObj.getString("openid");
        String qq_expiresIn = jsonObj.getString("expires_in");
        String qq_accessToken = jsonObj.getString("access_token");

        // Turns the lifetime in seconds into an absolute epoch-millisecond deadline: expires_in
        // "3600" read at time T is stored as T + 3,600,000.
        long time = System.currentTimeMillis() + Long.parseLong(qq_expiresIn)
                * 1000;
        Log.e("tag", "qq_openId:" + qq_openId + ",qq_expiresIn:"
                + qq_expiresIn);

        // The three keys are written in separate commits; setAuthPrams restores a session only
        // when all three are non-empty.
        setQqShareSpValue(context, "access_token", qq_accessToken);
        setQqShareSpValue(context, "expires_in", time + "");
        setQqShareSpValue(context, "openid", qq_openId);
    }

    /**
     * Builds a Qzone request of req_type 5 with the fixed target URL and a one-element image list
     * holding the picture path given to the constructor.
     */
    private Bundle initQQZoneShrePrams() {

        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("targetUrl", QQ_TARGET_URL);// 内容跳转的链接。
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(mPicPath);

        params.putStringArrayList("imageUrl",
                arrayList); // 设置分享图片的链接。
        return params;
    }

    /**
     * Unlike doShareToQQ, this does not restore the stored session before sharing.
     */
    public void doShareToQzone(final Activity act) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle params = initQQZoneShrePrams();
                mTencent.shareToQzone(act, params, qZoneShareListener);
            }
        }).start();
    }

    /**
     * Restores any stored session first, then sends a req_type 1 message with cflag 2 and the
     * caller's title, summary, link and app name.
     */
    public void doShareToQQ(final Activity activity, final String title, final String summary, final String url, final String appname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setAuthPrams();

                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", url);
                params.putString("appName", appname);
                params.putInt("cflag", 2);
                mTencent.shareToQQ(activity, params, qqShareListener);

            }
        }).start();
    }

    /**
     * commit writes to storage synchronously before returning.
     */
    public static void setQqShareSpValue(Context context, String key, String value) {
        Log.e("SP.put", "key :" + key);
        SharedPreferences sp = context.getSharedPreferences("chongdong",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();// 创建一个Editor对象，并获取它的编辑方法
        editor.putString(key, value); // 想editor中存入键值对
        editor.commit();// 提交
    }

    /**
     * Missing keys come back as the empty string, which setAuthPrams treats as absent.
     */
    public static String getQqShareSpValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("chongdong",
                Context.MODE_PRIVATE);
        String result = sp.getString(key, "");
        Log.e("SP.get", "key :" + key);
        return result;
    }

    /**
     * Qzone share results are received but not acted on.
     */
    IUiListener qZoneShareListener = new IUiListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onComplete(Object response) {
        }
    };

    private void setAuthPrams() {// 把本地保存的授权信息设置到mTencent中
        String _OpenId = getQqShareSpValue(mContext, "openid");
        String _AccessToken = getQqShareSpValue(mContext, "access_token");
        String _ExpiresIn = getQqShareSpValue(mContext, "expires_in");
        // All three values must be non-empty; a stored expires_in that is not a number throws
        // NumberFormatException here, on the share thread.
        if (!"".equals(_OpenId) && !"".equals(_AccessToken)
                && !"".equals(_ExpiresIn)) {
            // Converts the stored deadline back to remaining seconds: a deadline of T + 3,600,000
            // read at T + 600,000 gives 3000. Integer division truncates, so less than one second
            // left gives 0 and the session is not restored.
            long expiresin = (Long.parseLong(_ExpiresIn) - System
                    .currentTimeMillis()) / 1000;// 计算剩余的有效秒数

            if (expiresin > 0) {// 判断是否超时，如果没有超时这里就设置了令牌并且设置好时间控制
                Log.e("QQzone", "expiresin = " + expiresin);
                Log.e("QQzone", "set_AccessToken+_OpenId");
                mTencent.setAccessToken(_AccessToken, expiresin + "");
                mTencent.setOpenId(_OpenId);
            }
        }
        // Only logs; a missing openid or an invalid session does not stop the share.
        if (mTencent.getOpenId() != null) {// 判断是否已经获取到qqopenid
            Log.e("QQShare:zone", "openid = " + mTencent.getOpenId());
            if (mTencent.isSessionValid()) {// 判断会话是否有效，也可以看成是否过期
                Log.e("QQShare:zone", "isSessionValid");
            }
        } else {
            Log.e("QQShare:zone", "没有openid");
        }
    }

    IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {

        }
    };

}
