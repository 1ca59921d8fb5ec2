/*
 * Plain record of one listed app, with its code, name, description and timestamps.
 */
package com.valbeno.api.app.model;

/** app清单表 */
public class App {

	public int app_id;
	public String app_code;
	public String app_name;
	public String app_desc;
	public long add_time;
	public long update_time;
}
