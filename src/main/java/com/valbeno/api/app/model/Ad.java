/*
 * Holds one ad record and turns its ad_link into in-app navigation. handleAdClik reads the type
 * from the first ";" entry through getIndex, picks the target activity and, for most types, parses
 * a numeric id from a fixed entry position. The id position depends on the type: entry 2 for guide
 * and product, entry 3 for classification and entry 1 for information. ad_link must keep that
 * layout. A missing or non-numeric id ends in no navigation rather than a crash.
 */
package com.valbeno.api.app.model;

import android.content.Intent;

import com.valbeno.activity.ArticleDetailActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.CatGoodsActivity;
import com.valbeno.activity.GalleryArrayActivity;
import com.valbeno.activity.GallerysActivity;
import com.valbeno.activity.GoodsInfoActivity;
import com.valbeno.api.BaseModel;

/** ad表 */
public class Ad extends BaseModel {

	public int ad_id;
	public int position_id;
	public int media_type; // 1图片广告、2 内容广告
	public String ad_name;
	public String ad_link;
	public String link_email;
	public String link_man;
	public String link_phone;
	public long start_time;
	public long end_time;
	public int click_count;
	public int enabled;
	public String ad_code;

	/**
	 * Splits ad_link into ";"-separated entries and returns the text after the first ":" of the
	 * entry at index. For "type:guide;a:1;id:7", index 0 gives "guide" and index 2 gives "7".
	 * A missing link or entry, or an entry without ":", gives null.
	 */
	public String getIndex(int index) {
		String[] entries = ad_link != null ? ad_link.split(";") : new String[0];
		String[] kv = index < entries.length ? entries[index].split(":") : new String[0];
		return kv.length > 1 ? kv[1] : null;
	}

	/** 广告点击事件 */
	public void handleAdClik(BSActivity activity) {
		Intent intent = null;
		// For a null or unknown type no branch matches, so intent stays null and the click does
		// nothing.
		String type = getIndex(0);
		try {
			if ("guide".equals(type)) {
				intent = new Intent(activity, GallerysActivity.class);
				// Example: ad_link "type:guide;x:1;gid:12" makes getIndex(2) return "12", so gid
				// 12 is passed.
				intent.putExtra("gid", Integer.parseInt(getIndex(2)));
			} else if ("product".equals(type)) {//产品
				intent = new Intent(activity, GoodsInfoActivity.class);
				intent.putExtra("goods_id", Integer.parseInt(getIndex(2)));
			} else if ("classification".equals(type)) {//分类
				intent = new Intent(activity, CatGoodsActivity.class);
				intent.putExtra("type", type);
				// Classification keeps its id in the fourth entry, one later than guide and
				// product.
				intent.putExtra("id", Integer.parseInt(getIndex(3)));
			} else if ("hot".equals(type) ||
					"new".equals(type) ||
					"best".equals(type) ||
					"promote".equals(type)) {
				// These four list types pass only the type and need no id in the link.
				intent = new Intent(activity, CatGoodsActivity.class);
				intent.putExtra("type", type);
			} else if ("picture".equals(type)) { //图库
				intent = new Intent(activity, GalleryArrayActivity.class);
				intent.putExtra("type", type);
			} else if ("information".equals(type)) {
				intent = new Intent(activity, ArticleDetailActivity.class);
				intent.putExtra("article_id", Integer.parseInt(getIndex(1)));
				intent.putExtra("type", type);
			}
		} catch (NumberFormatException e) { // 链接里缺少id时不跳转
			intent = null;
		}
		if (intent != null)
			activity.startActivity(intent);
	}
}
