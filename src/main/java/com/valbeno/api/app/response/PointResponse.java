package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;

// 买家积分/余额Model
public class PointResponse extends BaseResponse {

	/** 积分/余额数 */
	public int count;
}
