/*
 * Response body for one page of Bonus entries, with the paging data carried as a BonusPage.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Bonus;
import com.valbeno.api.app.model.BonusPage;

import java.util.List;

// 红包列表
public class BonusListResponse extends BaseResponse {

	public List<Bonus> list;
	public BonusPage page;

}
