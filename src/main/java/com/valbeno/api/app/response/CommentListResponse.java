package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Comment;
import com.valbeno.api.app.model.Page;

import java.util.ArrayList;
import java.util.List;

// 商品评价Model
public class CommentListResponse extends BaseResponse {

	/** 分页数据 */
	public Page page;

	/** 评论列表 */
	public List<Comment> list = new ArrayList<Comment>();
}
