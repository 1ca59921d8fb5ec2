/*
 * Guide entry that links a user to a goods item: ids, goods text and images, a status code with
 * its note, counters, and prices held as doubles instead of the strings Goods uses. gallery_list
 * starts empty.
 */
package com.valbeno.api.app.model;

import java.util.ArrayList;
import java.util.List;

/** 导购 */
public class Guide {

	public int gid;
	public int gg_id;
	public int goods_id;
	public String goods_sn;
	public String goods_name;
	public String goods_thumb;
	public String goods_img;
	public String goods_brief;
	public String gnote;
	public int sort_order;
	public int is_follow;
	public int gstatus;
	public String gstatus_note; // 0申请 2通过已下架 3通过已上架 4已拒绝
	public double shop_price;
	public double market_price;
	public int user_id;
	public int comment_num;
	public String user_name;
	public long add_time;
	public long pass_time;
	public int monthly_sales; // 销量
	/** 导购参加商品用户相册 */
	public List<Media> gallery_list = new ArrayList<>();
}
