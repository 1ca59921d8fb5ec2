/*
 * Lists the available gifts and sends a gift to another user. Giving is a POST whose routing and
 * auth come from getUrl's query. Listing is a GET with the session credentials in its params.
 */
package com.valbeno.api.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.api.Constants;

public class GiftRequest extends AppRequest {

  /**
   * 
   * 描述 ：获取礼品列表 请求参数 : user_id 用户id user_hash
   * 
   */
  public void giftGiftList(AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "gift");
    params.put("act", "list");
    params.put("user_id", user_id());
    // Both fields come from the stored session, so the list is user-specific.
    params.put("user_hash", user_hash());

    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：赠送礼物 请求参数 : to_user_id 赠送人ID goods_guide_id 图文信息ID gid 礼物标识ID
   * 
   */
  public void giftGiftGive(int to_user_id, int gid,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("to_user_id", to_user_id);
    params.put("gid", gid);
    post(getUrl("gift", "give"), params, responseHandler);
  }

  /**
   * Same as the two-argument give, plus goods_guide_id to tie the gift to a guide entry.
   */
  public void giftGiftGive(int to_user_id, int gid, int goods_guide_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("to_user_id", to_user_id);
    params.put("gid", gid);
    params.put("goods_guide_id", goods_guide_id);
    post(getUrl("gift", "give"), params, responseHandler);
  }

}
