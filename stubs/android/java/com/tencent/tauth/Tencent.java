/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ open SDK, which no registry here serves. Written from its
 * callers (QqEntry, QQShareEngine). It answers as a phone without the QQ app does: login, getUserInfo and both
 * shares answer onError "未安装QQ". Only a test's own call to setAccount makes login, getUserInfo and the shares
 * answer onComplete. The shares record the Bundle they were given. Answers are posted to the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {

    /** Bundles given to shareToQQ, in call order (for tests). */
    public static final List<Bundle> qqShares = new CopyOnWriteArrayList<Bundle>();
    /** Bundles given to shareToQzone, in call order (for tests). */
    public static final List<Bundle> qzoneShares = new CopyOnWriteArrayList<Bundle>();

    public static final String ACCESS_TOKEN = "standin-access-token";
    public static final String EXPIRES_IN = "7776000";

    private static volatile JSONObject sProfile;
    private static volatile String sOpenId;

    private final QQToken mToken = new QQToken();

    /**
     * For tests only: QQ is installed with this account. login then answers {openid, access_token, expires_in} and
     * UserInfo.getUserInfo answers {nickname, gender, figureurl_qq_2}. A null openid removes the account.
     */
    public static void setAccount(String openid, String nickname, String gender, String figureurl) {
        if (openid == null) {
            sOpenId = null;
            sProfile = null;
            return;
        }
        try {
            JSONObject profile = new JSONObject();
            profile.put("nickname", nickname);
            profile.put("gender", gender);
            profile.put("figureurl_qq_2", figureurl);
            sProfile = profile;
            sOpenId = openid;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The profile of the account a test set, or null. */
    public static JSONObject accountProfile() {
        return sProfile;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openid = sOpenId;
        if (openid == null) {
            answerNotInstalled(listener);
            return 0;
        }
        mToken.setOpenId(openid);
        mToken.setAccessToken(ACCESS_TOKEN, EXPIRES_IN);
        final JSONObject response = new JSONObject();
        try {
            response.put("openid", openid);
            response.put("access_token", ACCESS_TOKEN);
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        qqShares.add(params);
        answerShared(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        qzoneShares.add(params);
        answerShared(listener);
    }

    /** Posts onComplete {"ret": 0} when an account is set, else onError "未安装QQ". */
    private static void answerShared(final IUiListener listener) {
        if (sOpenId == null) {
            answerNotInstalled(listener);
            return;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void setAccessToken(String token, String expiresIn) {
        mToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    /** Posts onError "未安装QQ" to the main thread. */
    public static void answerNotInstalled(final IUiListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "未安装QQ", "QQ is not installed"));
            }
        });
    }

    /** Runs an answer on the main thread. */
    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
