/*
 * Order record that holds its totals in several forms: amount as a float, order_amount, total_fee
 * and money_paid as raw strings, and formated_* strings for display. Status is split into order,
 * shipping and pay codes, and goods_list holds the ordered Goods.
 */
package com.valbeno.api.app.model;

import java.util.List;

public class Order {

	public float amount;
	public int order_id;
	public int user_id;
	public String order_sn;
	public long add_time;
	public int order_status;
	public int shipping_status;
	public int pay_status;
	public String consignee;
	public String address;
	public String tel;
	public List<Goods> goods_list;
	public int is_delete;
	public String order_amount;
	public String formated_total_fee;//商品总金额
	public String formated_order_amount;//应付款金额
	public String formated_money_paid;
	public String translate_fee;
	public String total_fee;
	public int extension_id;
	public String extension_code;
	public String email;
	public String surplus_formated;//余额
	public String integral_formated;//使用积分
	public String out_trade_no;

	public int is_read;
	public String short_order_time;
	public String money_paid;
}
