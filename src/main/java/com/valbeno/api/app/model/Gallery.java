/*
 * Album record with owner, title, description, counters and moderation state. getImages flattens
 * img_list into the media_url of each image, in list order.
 */
package com.valbeno.api.app.model;

import com.common.library.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class Gallery {

	public int gid;
	public int user_id;
	public int admin_id;
	public int ugg_count;
	public int is_follow;
	public int is_public;
	public String user_name;
	public String gtitle;
	public String gdesc;
	public int attention_num;
	public int comment_num;
	public int support_num;
	public int view_num;
	public int report_num;
	public List<Img> img_list;
	public long add_time;
	public long update_time;
	public int is_close;
	public String close_note;
	public String admin_note;
	public int sort_order;

	/**
	 * Builds a new list on each call and copies media_url values as they are, with no prefix
	 * added, so an image whose url is null adds a null entry.
	 */
	public ArrayList<String> getImages() {
		ArrayList<String> list = new ArrayList<>();
		int size = ListUtils.getSize(img_list);
		for (int i = 0; i < size; i++)
			list.add(img_list.get(i).media_url);
		return list;
	}
}
