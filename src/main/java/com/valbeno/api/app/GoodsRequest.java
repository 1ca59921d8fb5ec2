/*
 * Builds product queries on the app endpoint. Covers category trees and details, brands under a
 * category, category and recommended listings with sort, order and paging, and keyword search. All
 * calls are GETs, and only goods_info sends a user id. Overloads share names but differ in act:
 * one goodsCatGoods searches, and one goodsSearch fetches by id.
 */
package com.valbeno.api.app;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.api.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GoodsRequest extends AppRequest {
  /**
   * Log tag for the keyword-decoding failure in goodsSearch.
   */
  private static final String TAG = GoodsRequest.class.getSimpleName();

  /**
   * 
   * 描述 ：获取商品分类列表 请求参数 : parent_id 父分类ID
   * 
   */
  public void goodsCatList(int parent_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "goods");
    params.put("act", "cat_list");
    params.put("parent_id", parent_id);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：获取商品分类详细信息 请求参数 : cat_id 分类ID
   * 
   */
  public void goodsCatInfo(int cat_id, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "goods");
    params.put("act", "cat_info");
    params.put("cat_id", cat_id);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：获取商品详细信息 请求参数 : goods_id 商品编号 user_id 用户id
   * 
   */
  public void goodsGoodsInfo(int goods_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "goods");
    params.put("act", "goods_info");
    params.put("goods_id", goods_id);
    // user_id is sent without user_hash.
    params.put("user_id", user_id());
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：获取分类下的所有品牌 请求参数 : cat_id 分类ID clear_empty
   * 
   */
  public void goodsCatBrand(int cat_id, int clear_empty,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "goods");
    params.put("act", "cat_brand");
    params.put("cat_id", cat_id);
    params.put("clear_empty", clear_empty);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 描述 ：获取分类下的商品列表 请求参数 ：cat_id 分类编号 sort 排序字段 order 排序规则 num 一页多少条
   * page 获取第几页
   * 
   */
  public void goodsCatGoods(int cat_id, int num, int page, String sort,
      String order, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "goods");
    params.put("act", "cat_goods");
    params.put("cat_id", cat_id);
    // sort and order are free strings passed unchecked to the server.
    params.put("sort", sort);
    params.put("order", order);
    params.put("num", num);
    params.put("page", page);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：获取推荐商品 请求参数 : type 推荐类型 sort 排序的字段 order 排序的方式 num 获取一页多少条
   * page 获取第几页
   * 
   */
  public void goodsRecommendGoods(String type, int num, int page, String sort,
      String order, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "goods");
    params.put("act", "recommend_goods");
    params.put("type", type);
    params.put("sort", sort);
    params.put("order", order);
    params.put("num", num);
    params.put("page", page);
    get(Constants.APP_URL, params, responseHandler);
  }

  /***
   * 描述： 根据关键字查找商品 请求参数： keyword、sort、order、num、page
   * 
   */
  public void goodsCatGoods(String keyword, int num, int page, String sort,
      String order, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "goods");
    params.put("act", "search");
    params.put("keyword", keyword);
    params.put("sort", sort);
    params.put("order", order);
    params.put("num", num);
    params.put("page", page);
    get(Constants.APP_URL, params, responseHandler);

  }

  /**
   * 
   * 描述 ：搜索商品 请求参数 ：keyword 关键词（先做URL解码） num 数量
   * 
   */
  public void goodsSearch(String keyword, int num,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "goods");
    params.put("act", "search");
    try {
      // The keyword is URL-decoded as UTF-8 before sending, so "red+shoes" is sent as "red shoes".
      // If decoding throws, the error is logged and no keyword is sent, but the request still goes
      // out.
      params.put("keyword", URLDecoder.decode(keyword, "utf-8"));
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, "goodsSearch", e);
    }
    params.put("num", num);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：通过goodsid搜索商品 请求参数 :int goods_id 产品编号
   * 
   */
  public void goodsSearch(int goods_id, AsyncHttpResponseHandler responseHandler) {
    // Despite the name, this sends act goods_info by id. It matches goodsGoodsInfo except that
    // user_id is not attached.
    RequestParams params = new RequestParams();
    params.put("app", "goods");
    params.put("act", "goods_info");
    params.put("goods_id", goods_id);
    get(Constants.APP_URL, params, responseHandler);
  }

}
