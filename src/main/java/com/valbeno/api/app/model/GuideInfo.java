/*
 * Extended guide record that adds the person's name, bank, contact and review details. Flags such
 * as is_close and ustatus are strings here, unlike the int fields in Guide.
 */
package com.valbeno.api.app.model;

/** 导购信息 */
public class GuideInfo extends Guide {

	public String ustatus; // 0对我提交状态进行评论审核中 1通过 2无通过 3已忽略 5未评论
	public String real_name;
	public String bank_name;
	public String bank_card;
	public String mobile;
	public String email;
	public String my_feel; // 导购寄语
	public String admin_id;
	public String admin_note;
	public String close_note;
	public String is_close; // 0未停用，1停用
	public String user_desc; // 驿站负责人推荐语
	public String original_img;
	public String user_sn;
	public String sex;
	public String ustatus_note;
}
