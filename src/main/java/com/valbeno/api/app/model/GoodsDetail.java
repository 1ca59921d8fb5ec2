/*
 * Pairs a GoodsInfo with its spec items. spe starts as an empty list.
 */
package com.valbeno.api.app.model;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetail {

	public GoodsInfo goods_info;
	public List<SpeItem> spe = new ArrayList<>();
}
