package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.UserInfo;

// 买家用户信息Model
public class UserInfoResponse extends BaseResponse {

    /**
     * 买家用户信息Model
     */
    UserInfo user_info;
}
