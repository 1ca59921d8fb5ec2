package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.model.Page;

import java.util.List;

// 文章列表Model
public class ArticleListResponse extends BaseResponse {

	/** 文章列表 */
	public List<Article> list;

	/** 分页信息 */
	public Page page;
}
