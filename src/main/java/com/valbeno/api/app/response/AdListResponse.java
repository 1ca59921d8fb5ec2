package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Ad;

import java.util.List;

// 开机画面列表Model
public class AdListResponse extends BaseResponse {

	/** 此次请求获得的广告列表 */
	public List<Ad> list;

}
