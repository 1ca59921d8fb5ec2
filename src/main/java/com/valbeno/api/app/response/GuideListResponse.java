/*
 * Response for a paged list of Guide entries, together with a GoodsDetail held in goods_info.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.GoodsDetail;
import com.valbeno.api.app.model.Guide;
import com.valbeno.api.app.model.Page;

import java.util.List;

// 商品攻略Action Model
public class GuideListResponse extends BaseResponse {

	/** 分页数据 */
	public Page page;

	/** 攻略列表 */
	public List<Guide> list;

	public GoodsDetail goods_info;
}
