/*
 * Stand-in for com.tencent.connect.UserInfo of the QQ open SDK, which no registry here serves. Written from its
 * caller (QqEntry): getUserInfo answers the profile of the account a test set with Tencent.setAccount
 * ({nickname, gender, figureurl_qq_2}), otherwise onError "未安装QQ". Answers are posted to the main thread.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject profile = Tencent.accountProfile();
        if (profile == null) {
            Tencent.answerNotInstalled(listener);
            return;
        }
        Tencent.answer(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(profile);
            }
        });
    }
}
