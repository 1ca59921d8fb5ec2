/*
 * Handles WeChat login and the payment result that ZhifubaoEntry shares. landWx takes the WeChat
 * account and sends it to the server as a "wx" login. On success it stores the user and its salt
 * in BSApplication, then switches to MainActivity. Both payment paths end in payResult, which
 * confirms a paid order with the server using OrderNoUtil's ids and posts a "pay" ActionEvent when
 * the server answers status 0.
 */
package com.valbeno.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.common.library.utils.GsonUtils;
import com.valbeno.activity.MainActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.OrderRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.UserInfo;
import com.valbeno.app.BSApplication;
import com.valbeno.event.ActionEvent;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import standin.pay.PayStandIn;
import standin.wechat.WeChatStandIn;

/**
 * WeChat login and WeChat Pay, through the stand-ins for the WeChat SDKs.
 */
public class WxEntry {

    /**
     * Logs in with the WeChat account as a "wx" login, then stores the user like QqEntry and opens MainActivity.
     */
    public static void landWx(final Activity activity) {
        WeChatStandIn.Account account = WeChatStandIn.login();
        // A null account is treated as WeChat not being installed, so the user sees a toast and no
        // request is sent.
        if (account == null) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        new UserRequest().userLogin("wx", account.openid, account.nickname, account.sex, account.headimgurl,
                new BaseResponseHandler(activity) {
                    @Override
                    public void onSuccess(String responseString) {
                        try {
                            JSONObject resultObject = new JSONObject(responseString);
                            // user_info is read back as JSON text and mapped to UserInfo by Gson.
                            // If the key is missing, the JSONException is only logged and the
                            // screen stays open.
                            UserInfo userInfo = GsonUtils.fromJson(resultObject.getString("user_info"),
                                    UserInfo.class);
                            BSApplication.getInstance().putUserInfo(userInfo);
                            BSApplication.getInstance().putSalt(userInfo.ec_salt);
                            Toast.makeText(activity, "登陆成功", Toast.LENGTH_SHORT).show();
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            // Finishing the current screen keeps it out of the back stack behind
                            // MainActivity.
                            activity.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public static void payWx(Activity activity, String orderSn, int amountFen) {
        // The amount goes out as its decimal text, so 1250 becomes "1250".
        PayStandIn.pay("wechat", orderSn, String.valueOf(amountFen), payResult(activity));
    }

    /**
     * Also used by ZhifubaoEntry. Unpaid: a toast only. Paid: reports the order in OrderNoUtil as paid, shows
     * the server's answer and posts "pay" once the server confirms it.
     */
    static PayStandIn.Callback payResult(final Activity activity) {
        return new PayStandIn.Callback() {
            @Override
            public void onResult(boolean paid) {
                if (!paid) {
                    Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The ids are read from OrderNoUtil's static fields at the moment the payment
                // answers, so they must already hold this order's values.
                new OrderRequest().orderPay(OrderNoUtil.order_id, OrderNoUtil.out_trade_no,
                        new BaseResponseHandler(activity) {
                            @Override
                            public void onSuccess(String response) {
                                BaseResponse confirmed = GsonUtils.fromJson(response, BaseResponse.class);
                                Toast.makeText(activity, confirmed.message, Toast.LENGTH_SHORT).show();
                                // The message is shown whatever the status, but only status 0
                                // tells listeners that the order is paid.
                                if (confirmed.status == 0) {
                                    EventBus.getDefault().post(new ActionEvent("pay"));
                                }
                            }
                        });
            }
        };
    }
}
