package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Cat;
import com.valbeno.api.app.model.Head;

import java.util.List;

// 分类列表Model
public class CatListResponse extends BaseResponse {

	/** 分类列表 */
	public List<Cat> list;

	/** 大图信息 */
	public Head head;

}
