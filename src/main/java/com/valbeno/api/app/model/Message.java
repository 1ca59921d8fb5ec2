/*
 * Record of one user message with a title, body, time and read flag.
 */
package com.valbeno.api.app.model;

public class Message {

	public int message_id;
	public int user_id;
	public String message_title;
	public String message;
	public long add_time;
	public int is_read;
}
