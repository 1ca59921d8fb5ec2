/*
 * Tests QQ and WeChat login through the login screen. Each test sets the account the platform
 * login reports and taps that platform's button. It then checks what the server stored, the
 * session the application keeps, and the toasts and dialogs shown when the server refuses or no
 * app is present.
 */
package com.valbeno.activity;

import com.common.library.utils.GsonUtils;
import com.google.gson.JsonObject;
import com.tencent.tauth.Tencent;
import com.valbeno.AccountTestBase;
import com.valbeno.R;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.response.PointResponse;
import com.valbeno.app.BSApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.wechat.WeChatStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ThirdPartyLoginTest extends AccountTestBase {

    @Test
    public void qqLoginGoesThroughTheServerToTheMainScreen() {
        // Sets the openid, nickname, gender and avatar of the QQ account the login reports; the
        // gender given here is expected to be stored as sex 2.
        Tencent.setAccount("QQ-OPENID-1", "小青", "女", "http://qzapp.example/1.png");
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.qq_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        JsonObject user = mServer.mState.find("users", "aid", "QQ-OPENID-1");
        assertEquals("qq", user.get("aid_type").getAsString());
        assertEquals(2, user.get("sex").getAsInt());
        assertEquals("小青", BSApplication.getInstance().getUserInfo().user_name);
        // later requests are signed with the stored user
        Body point = new Body();
        // A points request made after login answers status 0, showing that later requests carry
        // the stored user.
        new UserRequest().userPoint(point);
        assertEquals(0, GsonUtils.fromJson(point.await(), PointResponse.class).status);
    }

    @Test
    public void aQqLoginTheServerRefusesClosesTheProgressAndSaysSo() {
        // The server refuses this account; the progress dialog shown during the login must be
        // closed, and the screen stays open.
        Tencent.setAccount("", "小青", "女", "http://qzapp.example/1.png");
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.qq_button).performClick();
        waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void withoutTheQqOrWeChatAppTheUserStaysOnLogin() {
        // No account is set, so both the QQ tap and the WeChat tap end on the login screen without
        // any server call. Idling the looper runs any work they posted.
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.qq_button).performClick();
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.wechat_button).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertFalse(login.isFinishing());
        assertTrue(mServer.mState.calls.isEmpty());
    }

    @Test
    public void aWeChatAccountIsMadeOnTheFirstLoginOnly() {
        WeChatStandIn.setAccount("WX-OPENID-1", "阿微", 1, "http://wx.example/1.png");
        // Counted before two logins with the same account. Only the first login creates a user,
        // and the session then holds that user's id.
        int users = mServer.mState.list("users").size();
        for (int i = 0; i < 2; i++) {
            LoginActivity login = open(LoginActivity.class, null);
            login.findViewById(R.id.wechat_button).performClick();
            waitFor(login::isFinishing);
        }
        assertEquals(users + 1, mServer.mState.list("users").size());
        assertEquals(mServer.mState.find("users", "aid", "WX-OPENID-1").get("user_id").getAsInt(),
                BSApplication.getInstance().getUserId());
    }
}
