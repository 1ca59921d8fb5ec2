package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Order;

/**
 * Response to submitting an order: the order to pay.
 */
public class OrderSubmitResponse extends BaseResponse {

	/**
	 * This field is public so the JSON parser can fill it. getOrder returns this same reference.
	 */
	public Order order;

	public Order getOrder() {
		return order;
	}
}
