package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Address;
import com.valbeno.api.app.model.Page;

import java.util.List;

// 买家地址Model
public class AddressListResponse extends BaseResponse {

	/** 地址列表 */
	public List<Address> list;

	/** 分页数据 */
	public Page page;
}
