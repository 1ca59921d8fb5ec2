/*
 * Wraps the address-book calls. Lists and region lookups send app, act, user_id and user_hash as
 * GET parameters. Update, delete and set-default send only their data fields in a POST body. For
 * those, getUrl puts the app/act routing and the current user's id and hash into the query string.
 */
package com.valbeno.api.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.api.Constants;
import com.valbeno.api.app.model.Address;

public class AddressRequest extends AppRequest {

  /**
   * 
   * 描述：获取地址列表 请求参数:user_id、user_hash
   * 
   */
  public void addressList(AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "address");
    params.put("act", "list");
    // user_id() and user_hash() both read the logged-in user from BSApplication, so they must be
    // called after login has stored an id and password.
    params.put("user_id", user_id());
    params.put("user_hash", user_hash());
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述：新增或修改地址 请求参数：address_id、address、consignee、mobile、country
   * province、city、district（修改时沿用原地址的地区，新增时用默认地区）
   * 
   */
  public void addressUpdate(int address_id, String address, String consignee,
      String mobile, Address old, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("address_id", address_id);
    params.put("address", address);
    params.put("consignee", consignee);
    params.put("mobile", mobile);
    // With no previous address, the region fields fall back to the fixed ids 1, 2, 52 and 500.
    // With one, all four are copied from it, so an edit keeps the old region.
    params.put("country", old == null ? 1 : old.country);
    params.put("province", old == null ? 2 : old.province);
    params.put("city", old == null ? 52 : old.city);
    params.put("district", old == null ? 500 : old.district);
    // Authentication travels in the URL built by getUrl rather than in params, so the body holds
    // only the address fields.
    post(getUrl("address", "update"), params, responseHandler);
  }

  /**
   * 
   * 描述：删除地址 请求参数：address_id
   * 
   */
  public void addressDelete(int address_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("address_id", address_id);
    post(getUrl("address", "delete"), params, responseHandler);
  }

  /**
   * 
   * 描述：设置默认地址 请求参数：address_id
   * 
   */
  public void addressDefault(int address_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("address_id", address_id);
    post(getUrl("address", "default"), params, responseHandler);
  }

  /**
   * 
   * 描述：获取行政区列表 请求参数：user_id、user_hash、level、parent_id
   * 
   */
  public void addressRegionList(int level, int parent_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "address");
    params.put("act", "regionlist");
    params.put("user_id", user_id());
    params.put("user_hash", user_hash());
    params.put("level", level);
    params.put("parent_id", parent_id);
    get(Constants.APP_URL, params, responseHandler);
  }

}
