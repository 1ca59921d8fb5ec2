/*
 * Builds the GET queries for an ad slot's list and for one ad's details against the shared app
 * endpoint, with no user credentials attached.
 */
package com.valbeno.api.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.api.Constants;

public class AdRequest extends AppRequest {

	/**
	 * 
	 * 描述 ：广告位的广告列表 请求参数说明： position_id 广告位id (integer类型)
	 * 
	 */
	public void adList(int position_id, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("app", "ad");
		params.put("act", "list");
		// The id goes into the query unchanged, and the inherited get then adds t before the
		// request is sent.
		params.put("position_id", position_id);
		get(Constants.APP_URL, params, responseHandler);
	}

	/**
	 * 
	 * 描述：广告详细信息 请求参数： ad_id (integer类型)
	 */
	public void adInfo(int ad_id, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("app", "ad");
		params.put("act", "info");
		params.put("ad_id", ad_id);
		get(Constants.APP_URL, params, responseHandler);
	}

}
