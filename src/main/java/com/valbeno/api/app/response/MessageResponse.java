package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

// 买家信息数目
public class MessageResponse extends BaseResponse {

	/** 信息数目 */
	public int num;
}
