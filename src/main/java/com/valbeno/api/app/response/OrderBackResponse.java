/*
 * Response whose only field of its own is the int id of the return request.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

public class OrderBackResponse extends BaseResponse {

	// 退货申请ID
	public int id;

}
