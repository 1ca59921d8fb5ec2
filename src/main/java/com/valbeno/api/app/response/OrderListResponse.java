package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Order;
import com.valbeno.api.app.model.Page;

import java.util.List;

// 买家订单列表Model
public class OrderListResponse extends BaseResponse {

	/** 订单列表 */
	public List<Order> list;

	/** 分页数据 */
	public Page page;
}
