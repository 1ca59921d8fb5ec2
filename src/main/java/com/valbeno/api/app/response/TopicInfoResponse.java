/*
 * Response that wraps a single Article in info, like ArticleInfoResponse but without linked goods.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Article;

public class TopicInfoResponse extends BaseResponse {

	/** 文章详细 */
	public Article info;
}
