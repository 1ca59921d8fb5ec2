package com.valbeno.api.app.model;

/** 全局变量 */
public class Head {

	/**
	 * is_zixun selects the content kind listed below.
	 */
	public int parent_id;
	public int user_id;
	public int is_zixun; // 2 文章，3 资讯，4 资料，5 教程，6论坛
}
