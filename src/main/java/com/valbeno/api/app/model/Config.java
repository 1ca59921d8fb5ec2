/*
 * Holds site-wide settings in one object. Every field is a String, including amounts, percentages
 * and on/off switches, so callers must parse numbers and compare flags as text. The fields cover
 * contact and filing details, bonus and invite rules, stock-reminder thresholds, review switches
 * for uploads and news, and point and withdrawal percentages.
 */
package com.valbeno.api.app.model;

public class Config {

	public String default_zhifu;
	public String default_peisong;
	public String copy_time;
	public String online_link; //客服链接
	public String online_qq;
	public String online_cqq;
	public String company_name;
	public String yaoqing_bonus_id;
	public String yaoqing_hour;
	public String yaoqing_order_min;
	public String reg_bonus_id;
	public String record_number; // 备案
	public String forbid_reason; // 论坛禁言理由
	public String bonus_set; // 是否有拜年红包
	public String bonus_total_money; // 拜年红包总金额
	public String bonus_times; // 拜年红包最大次数
	public String bonus_start_end; // 拜年红包使用范围
	public String is_goods_num_remind;
	public String goods_num_remind1;
	public String goods_num_remind2;
	public String is_seller_goods_num_remind;
	public String seller_goods_num_remind1;
	public String seller_goods_num_remind2;
	public String search_complate; // 1搜索 0加载页面
	public String art_keywords;
	public String goods_keywords;
	public String guide_goods_num;
	public String guide_goods_media_num;
	public String free_num;
	public String send_point_percent; // 发现百分比
	public String share_integral; // 分享赠送的积分
	public String is_photo_check;//图片是否需要审核
	public String is_zixun_check;//资讯是否需要审核
	public String gallery_integral;//上传图片送积分
	public String is_one_shiped; // 是否一次性发货
	public String is_guide_apply_check; // 是否申请导购
	public String chat_cost;
	public String g_mul_login; //1励志，0普通
	/**
	 * The percentage and point fields are text, so parse them before doing arithmetic.
	 * Integer.parseInt throws on a blank or empty value.
	 */
	public String guide_point_percent; // 导购百分比
	public String guide_txpoint_percent; // 导购提现百分比
	public String limit_tixian_point; // 提现点数
}
