/*
 * Response that adds three int counters: count, needpay and needconfirm.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

// 买家订单统计Model
public class OrderTotalResponse extends BaseResponse {

	public int count;
	public int needpay;
	public int needconfirm;

}
