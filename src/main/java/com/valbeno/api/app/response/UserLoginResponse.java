package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.UserInfo;

// 买家用户登录Model
public class UserLoginResponse extends BaseResponse {

	/** 买家用户信息Model */
	public UserInfo user_info;
}
