/*
 * Full goods detail that extends Goods with category, brand and supplier ids, sale and shipping
 * flags, a stock warning level, descriptions, ratings and guide text. Several numeric-looking
 * values, such as add_time, goods_weight, integral and rank_price, are strings here.
 */
package com.valbeno.api.app.model;

/** 商品详情 */
public class GoodsInfo extends Goods {

	public int cat_id;
	public int suppliers_id;
	public int brand_id;
	public int user_id;
	public String add_time;
	public int is_on_sale;
	public int is_alone_sale;
	public int is_shipping;
	public int click_count;
	public String measure_unit;
	public String goods_weight;
	public String goods_brand;
	public int sort_order;
	public String keywords;
	public String is_check;
	public String integral;
	public String bonus_money;
	public String give_integral;
	public int is_delete;
	public int is_promote;
	public long last_update;
	public long gmt_end_time;
	public int bonus_type_id;
	public String seller_note;
	public int warn_number;
	public String goods_desc;
	public String original_img;
	public String shop_price_formated;
	/**
	 * A float kept apart from the private string promote_price in Goods, so getPromotePrice never
	 * reads this value.
	 */
	public float promote_price_org;
	public String rank_integral;
	public String goods_name_sub;
	public String rank_price;
	public String rank_price_formated;
	public String quality_date;
	public int comment_rank;
	public String passed_desc;
	public int support_num;
	public int is_collect;
	public int passed_type;
	public String provider_name;
	public String peisong_msg;
	public String goods_pattern;
	public String goods_inst;
}
