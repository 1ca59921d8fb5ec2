/*
 * Release record of one app version: ids, code, name, file name, notes and time.
 */
package com.valbeno.api.app.model;

public class Version {

	public int version_id;
	public String version_code;
	public String version_name;
	public int app_id;
	public String app_fname;
	public String admin_note;
	public String version_desc;
	public String update_desc;
	public long add_time;
}
