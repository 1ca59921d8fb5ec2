/*
 * One account log entry: changes to money and frozen money, rank and pay points, time, description
 * and change type.
 */
package com.valbeno.api.app.model;

public class Point {

	public int log_id;
	public double user_money;
	public double frozen_money;
	public int rank_points;
	public int pay_points;
	public long change_time;
	public String change_desc;
	public int change_type;
	public int user_id;
}
