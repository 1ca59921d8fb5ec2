/*
 * Fetches server configuration, either one entry by key or every entry, through authenticated GETs
 * on the app endpoint.
 */
package com.valbeno.api.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.api.Constants;

public class ConfigRequest extends AppRequest {

  /**
   * 描述：获取指定配置信息 请求参数：user_id、user_hash、is_sys、key
   */
  public void configGet(String key, int is_sys,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "config");
    params.put("act", "get");
    // is_sys and key are sent as given. Both calls also attach the session user's id and hash.
    params.put("is_sys", is_sys);
    params.put("user_id", user_id());
    params.put("user_hash", user_hash());
    params.put("key", key);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 描述：获取所有配置信息
   * 请求参数：user_id、user_hash
   */
  public void configGetAll(AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "config");
    params.put("act", "getAll");
    params.put("user_id", user_id());
    params.put("user_hash", user_hash());
    get(Constants.APP_URL, params, responseHandler);
  }

}
