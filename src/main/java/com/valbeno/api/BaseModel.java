package com.valbeno.api;

/**
 * Model基类
 */
public class BaseModel {

}
