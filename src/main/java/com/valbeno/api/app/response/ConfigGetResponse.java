package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

// 配置Model
public class ConfigGetResponse extends BaseResponse {

	// 配置值
	public int value;

}
