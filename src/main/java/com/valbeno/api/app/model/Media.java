/*
 * Media item with an owner, a goods id, a review flag and a type. getMediaUrl gives an image
 * address for type 1 and a placeholder drawable for any other type.
 */
package com.valbeno.api.app.model;

import com.valbeno.R;
import com.valbeno.api.app.AppRequest;

public class Media {

	/** 图片 */
	public static final int IMAGE = 1;

	public int media_id;
	public int user_id;
	public int goods_id;
	public int is_pass; // 0未审核、1通过
	public int sort_order;
	public int media_type; // 1图片，其他为视频
	public String media_url;
	public String media_note;

	// 非图片时返回占位图
	public String getMediaUrl() {
		return media_type == IMAGE ? AppRequest.getImage(media_url) : "drawable://" + R.drawable.bs_media_other;
	}
}
