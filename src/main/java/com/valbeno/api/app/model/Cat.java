/*
 * Category record with names, images, sort order, parent link and int feature flags. list carries
 * the Article entries attached to the category when it is filled.
 */
package com.valbeno.api.app.model;

import com.valbeno.api.BaseModel;

import java.util.List;

public class Cat extends BaseModel {

	public int cat_id;
	public String cat_name;
	public String keywords;
	public String cat_desc;
	public int parent_id;
	public int sort_order;
	public String small_img;
	public String big_img;
	public int is_open;
	public int cat_type;
	public int is_share_point;
	public int is_comment;
	public int is_zixun;
	public int show_in_nav;
	public int is_follow;
	public int view_num;
	public List<Article> list;
}
