/*
 * Record of a gift item: its name, description, count, image, two fee values, a close flag and a
 * time window.
 */
package com.valbeno.api.app.model;

public class Gift {

	public int gid;
	public String gname;
	public String gdesc;
	public int gnum;
	public String gimg;
	public int profee;
	public int gfee;
	public int is_close;
	public long pro_start_time;
	public long pro_end_time;
}
