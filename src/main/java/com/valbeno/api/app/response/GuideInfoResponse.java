/*
 * Response that wraps the GuideInfo detail of a single guide in guide_info.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.GuideInfo;

public class GuideInfoResponse extends BaseResponse {

	/** 攻略详情 */
	public GuideInfo guide_info;

}
