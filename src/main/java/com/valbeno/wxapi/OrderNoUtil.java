/*
 * Two mutable static strings shared app-wide, a trade number and an order id, both empty until
 * assigned.
 */
package com.valbeno.wxapi;

public class OrderNoUtil {
    public static String out_trade_no = "";
    public static String order_id = "";
}
