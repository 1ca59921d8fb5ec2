/*
 * Response that wraps exactly one OrderComment, exposed through the info field.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.OrderComment;

// 订单评价Model
public class CommentResponse extends BaseResponse {

	public OrderComment info;
}
