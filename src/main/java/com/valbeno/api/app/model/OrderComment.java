/*
 * Rating record for one order, with speed, pack and service ranks and a status.
 */
package com.valbeno.api.app.model;

public class OrderComment {

	public int user_id;
	public int order_id;
	public int speed_rank;
	public int comment_status;
	public int pack_rank;
	public int servise_rank;
}
