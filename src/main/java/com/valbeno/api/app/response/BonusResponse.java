/*
 * Response that carries a single BonusHead alongside the fields inherited from BaseResponse.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.BonusHead;

// 优惠券
public class BonusResponse extends BaseResponse {

	public BonusHead head;

}
