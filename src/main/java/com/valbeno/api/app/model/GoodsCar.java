/*
 * Cart line holding the goods, quantity, stock cap, chosen specs and guide, plus isChoosed for
 * selection. getSpeText renders the spec list as a single line of text.
 */
package com.valbeno.api.app.model;

import com.common.library.utils.ListUtils;

import java.util.ArrayList;

public class GoodsCar {

	public int goods_id;
	public String goods_name;
	public String goods_name_sub;
	public String goods_thumb;
	public String goods_price;
	public int goods_number;
	public int max_num; // 可用商品数量
	public ArrayList<SpeItem> spe;
	public Guide guide; // 导购信息
	public boolean isChoosed;

	public String getSpeText() {
		StringBuffer sb = new StringBuffer();
		int size = ListUtils.getSize(spe);
		for (int i = 0; i < size; i++) {
			SpeItem item = spe.get(i);
			int length = ListUtils.getSize(item.values);
			sb.append(item.name).append(": ");
			for (int j = 0; j < length; j++) {
				SpeItem.SpeValues v = item.values.get(j);
				// Each label ends with a full-width semicolon and groups get no separator of their
				// own. Example: Color with Red and Blue, then Size with L, gives "Color:
				// Red；Blue；Size: L；".
				sb.append(v.label).append("；");
			}
		}
		return sb.toString();
	}
}
