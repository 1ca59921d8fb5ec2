package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

// 加密Model
public class SaltResponse extends BaseResponse {

	// 加密随机数
	public String salt;
}
