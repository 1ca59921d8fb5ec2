package com.valbeno.wxapi;

import android.app.Activity;

import standin.pay.PayStandIn;

/**
 * Alipay payment, through the payment stand-in; the result is handled as for WeChat Pay.
 */
public class ZhifubaoEntry {

    private final Activity mActivity;

    public ZhifubaoEntry(Activity activity) {
        mActivity = activity;
    }

    public void pay(String amountYuan, String orderSn) {
        // The amount goes as the yuan string given, not in fen as payWx sends it.
        PayStandIn.pay("alipay", orderSn, amountYuan, WxEntry.payResult(mActivity));
    }
}
