package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

// 用户加密Model
public class UserSaltResponse extends BaseResponse {

	// 加密随机数
	public String salt;
}
