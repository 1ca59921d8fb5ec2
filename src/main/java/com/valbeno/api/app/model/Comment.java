/*
 * Record of one comment: author email and name, text, a rank kept as text, time and ids.
 */
package com.valbeno.api.app.model;

import com.valbeno.api.BaseModel;

public class Comment extends BaseModel {

	public String email;
	public String username;
	public String content;
	public String rank;
	public long add_time;
	public int user_id;
	public int id;
}
