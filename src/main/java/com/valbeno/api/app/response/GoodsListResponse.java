package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Page;

import java.util.List;

// 商品列表Model
public class GoodsListResponse extends BaseResponse {

	/** 商品列表 */
	public List<Goods> list;

	/** 分页信息 */
	public Page page;
}
