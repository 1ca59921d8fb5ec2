package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Ad;

// 开机画面Model
public class AdInfoResponse extends BaseResponse {

	/** 此次请求获得的广告信息 */
	public Ad ad_info;

}
