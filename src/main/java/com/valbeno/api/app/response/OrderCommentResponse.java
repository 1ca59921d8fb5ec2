/*
 * Response that pairs one order-level OrderComment with a list of GoodsComment entries.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.GoodsComment;
import com.valbeno.api.app.model.OrderComment;

import java.util.List;

// 商品评价Model
public class OrderCommentResponse extends BaseResponse {

	/** 订单评价 */
	public OrderComment order_comment;
	/**
	 * Holds the per-goods comments, kept apart from the single order-level comment above.
	 */
	public List<GoodsComment> goods_comment;
}
