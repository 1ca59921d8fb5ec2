package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.model.Point;

import java.util.List;

// 积分/余额列表Model
public class PointListResponse extends BaseResponse {

	/** 分页数据 */
	public Page page;

	/** 积分/余额明细列表 */
	public List<Point> list;
}
