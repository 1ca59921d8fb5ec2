/*
 * Account profile with identity, contact details, login history, rank, points and balances. Types
 * are mixed: parent_id and the dates are strings, and the balances are doubles.
 */
package com.valbeno.api.app.model;

public class UserInfo {

	/**
	 * Holds a comma-joined list, so split it on "," before checking for a single id.
	 */
	public String guide_id; // 1感恩树 、2健康馆、3生活馆、4电子商务部，多个逗号连接
	public String ec_salt = "5003";
	public String parent_id;
	public String reg_time;
	public double credit_line;
	public String msn;
	public String last_ip;
	public String last_login;
	public String last_time;
	public int user_rank;
	public String address;
	public String qq;
	public String aite_id;
	public String question;
	public String answer;
	public int flag;
	public int is_validated;
	public String birthday;
	public String office_phone;
	public String first_name;
	public String alias;
	public String login_type;
	public String password;
	public String home_phone;
	public String mobile_phone;
	public int rank_points;
	public int pay_points;
	public String user_name;
	public String email;
	public int sex;
	public String salt;
	public double user_money;
	public double frozen_money;
	public int address_id;
	public int is_special;
	public int login_sn;
	public int is_check;
	public int is_forbid;
	public String passwd_question;
	public String passwd_answer;
	public int user_id;
	public int visit_count;
	public int support_num;
}
