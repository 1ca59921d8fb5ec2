package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Message;
import com.valbeno.api.app.model.Page;

import java.util.List;

// 买家备忘录Model
public class MessageListResponse extends BaseResponse {

    /**
     * 消息列表
     */
    public List<Message> list;

    /**
     * 分页数据
     */
    public Page page;
}
