package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Gallery;
import com.valbeno.api.app.model.Page;

import java.util.List;

// 买家私照图列表Model
public class GalleryListResponse extends BaseResponse {

	/** 图片列表 */
	public List<Gallery> list;

	/** 分页数据 */
	public Page page;
}
