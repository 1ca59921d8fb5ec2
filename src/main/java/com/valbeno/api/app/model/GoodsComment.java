/*
 * Record that ties a comment_id to a goods_id and an order_id.
 */
package com.valbeno.api.app.model;

public class GoodsComment {

	public int comment_id;
	public int goods_id;
	public int order_id;
}
