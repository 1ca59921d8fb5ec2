package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.model.Goods;

import java.util.List;

// 文章详情Model
public class ArticleInfoResponse extends BaseResponse {

	/** 文章详细 */
	public Article info;

	/** 相关商品 */
	public List<Goods> linked_goods;
}
