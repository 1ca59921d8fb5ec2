/*
 * Response that adds only an int gid to the fields of BaseResponse.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

public class UpdateResponse extends BaseResponse {

	// 版本信息ID
	public int gid;

}
