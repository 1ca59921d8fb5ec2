/*
 * Record for an article-like entry: its category, author, content and link, counters for support,
 * views and reports, and int flags such as is_open, is_comment and is_follow. imgvideo and url
 * describe attached media.
 */
package com.valbeno.api.app.model;

import com.valbeno.api.BaseModel;

public class Article extends BaseModel {

	public int article_id;
	public int cat_id;
	public int article_type;
	public int is_open;
	public int admin_id;
	public int user_id;
	public String title;
	public String cat_name;
	public String keywords;
	public String content;
	public String author;
	public String author_email;
	public String description;
	public String link;
	public long start_time;
	public int end_time;
	public int support_num;
	public int view_num;
	public int report_num;
	public String file_url;
	public int open_type;
	public long add_time;
	public int is_share_point;
	public int is_comment;
	public int is_follow;
	public String imgvideo; // 是1是视频，是0是图片
	public String url; //视频地址
	public int is_zixun;
	public int source;
}
