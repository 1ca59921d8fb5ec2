/*
 * Serializable goods record, used in Order's goods_list and extended by GoodsInfo, with prices
 * kept as strings. promote_price is private, so readers go through getPromotePrice, which falls
 * back to shop_price when no promotion price is set.
 */
package com.valbeno.api.app.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Goods implements Serializable {

	public int goods_id;
	public String goods_name;
	public String goods_sn;
	public String goods_thumb;
	public String goods_brief;
	public String goods_img;
	public int gstatus;
	public String watermark_img;
	public int goods_type;
	public String org_price;
	public String goods_price;
	public int order_id;
	public int rec_id;
	public int is_real;
	public String extension_code;
	public int parent_id;
	public int is_gift;
	public String goods_attr_id;
	public String goods_attr;
	/** 产品区分标识
	 * promote是打折，zhekou是通用折扣 */
	public String name;
	public String market_price;
	public String goods_name_style;
	public String url;
	public long promote_start_date;
	public long promote_end_date;
	public int is_best;
	public int is_new;
	public int is_hot;
	public int product_id;
	private String promote_price; // 此字段通过getPromotePrice获取
	public int send_number;
	public int goods_number;
	public String shop_price;
	public int monthly_sales; // 销量

	// 获取打折后价格
	public String getPromotePrice() {
		// Only empty, null or the exact text "0" counts as unset, so "0.00" is still returned as
		// the promotion price. Example: promote_price null and shop_price "58" return "58".
		if (TextUtils.isEmpty(promote_price) || promote_price.equals("0"))
			return shop_price;
		else
			return promote_price;
	}
}
