/*
 * Record of one bonus voucher: its serial number, owner and linked order, the type's name and
 * money value, spending thresholds in min_amount, max_amount and min_goods_amount, and separate
 * windows for sending and for using it.
 */
package com.valbeno.api.app.model;

import com.valbeno.api.BaseModel;

public class Bonus extends BaseModel {

	public int bonus_id;
	public int bonus_type_id;
	public String bonus_sn;
	public int user_id;
	public int used_time;
	public int order_id;
	public int emailed;
	public String type_name;
	public int type_id;
	public int type_money;
	public int send_type;
	public double min_amount;
	public double max_amount;
	public long send_start_date;
	public long send_end_date;
	public long use_start_date;
	public long use_end_date;
	public double min_goods_amount;
	public int is_passed;
}
