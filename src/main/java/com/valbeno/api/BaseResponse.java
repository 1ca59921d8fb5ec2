package com.valbeno.api;

/**
 * 服务器响应Bean基类
 * 
 */
public class BaseResponse {

    /** 状态码 */
    public int status;

    /** 若有错误信息则在此返回，返回内容为一个字符串 */
    public String message;

}
