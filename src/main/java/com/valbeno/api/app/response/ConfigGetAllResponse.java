/*
 * Response that returns the whole Config object in one field, on top of BaseResponse.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Config;

public class ConfigGetAllResponse extends BaseResponse {

	// 配置信息
	public Config config;

}
