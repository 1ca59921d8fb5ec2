package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Consultation;
import com.valbeno.api.app.model.Goods;

import java.util.List;

// 咨询详情Model
public class ConsultationResponse extends BaseResponse {

	/** 咨询详情 */
	public Consultation info;

	/** 相关商品 */
	public List<Goods> linked_goods;
}
