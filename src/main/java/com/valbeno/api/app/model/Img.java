/*
 * Single picture in a gallery: ids, status with its note, title, media_url, description and
 * moderation notes. sort_order is text here.
 */
package com.valbeno.api.app.model;

public class Img {

	public int gid;
	public int pid;
	public int admin_id;
	public int pstatus;
	public long update_time;
	public long add_time;
	public String ptitle;
	public String media_url;
	public String pdesc;
	public String sort_order;
	public String admin_note;
	public String close_note; // '审核处理回复'
	public int is_close;
	public String pstatus_note;
}
