/*
 * Response whose only field of its own is the int payment flag pay_confirm.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

public class OrderQueryResponse extends BaseResponse {

	// 是否已经付款标识
	public int pay_confirm;
}
