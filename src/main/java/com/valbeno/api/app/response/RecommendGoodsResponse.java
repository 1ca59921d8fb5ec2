/*
 * Response for one page of Goods results with Page data, the same shape as GoodsListResponse.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Page;

import java.util.List;

public class RecommendGoodsResponse extends BaseResponse {

	/** 结果列表 */
	public List<Goods> list;

	/** 分页信息 */
	public Page page;

}
