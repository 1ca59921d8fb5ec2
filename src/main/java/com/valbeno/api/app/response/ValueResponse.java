package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

// 配置Action_value Model
public class ValueResponse extends BaseResponse {

	// 配置说明值
	public String value;

}
