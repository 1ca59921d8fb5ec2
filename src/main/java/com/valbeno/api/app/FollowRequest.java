/*
 * Sends follow and unfollow POSTs. followFollow and followRefollow take routing and auth from
 * getUrl's query. The two guide-info variants also put app, act, t, user_id and a login_hash-based
 * user_hash into the body. Those body values come from the caller's userId and password.
 */
package com.valbeno.api.app;

import com.common.library.utils.MD5Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.api.Constants;
import com.valbeno.app.BSApplication;

public class FollowRequest extends AppRequest {

  private static final String TAG = FollowRequest.class.getSimpleName();

  /**
   * 
   * 描述：关注 提交参数 otype 类别 to_id 被关注对象id
   * 
   */
  public void followFollow(int otype, int to_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("otype", otype);
    params.put("to_id", to_id);
    // Only otype and to_id go in the body; the session user is identified by getUrl.
    post(getUrl("follow", "follow"), params, responseHandler);
  }

  /**
   * 
   * 描述：解除关注 提交参数 otype 类别 to_id 被关注对象id
   * 
   */
  public void followRefollow(int otype, int to_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("otype", otype);
    params.put("to_id", to_id);
    post(getUrl("follow", "refollow"), params, responseHandler);
  }

  /**
   * 人物信息 关注按钮 请求参数： to_id（被关注那个人id） app / act(follow) /t / user_id /
   * user_hash
   * 
   */
  public void followGuideInfoFollow(int userId, String password, int to_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("to_id", to_id);
    params.put("app", "user");
    params.put("act", "follow");
    params.put("t", Constants.TIME_STAMP);
    params.put("user_id", userId);
    // The raw password is MD5'd first, then login_hash salts and hashes it again. The user id's
    // digits stand in for the user name.
    params.put(
        "user_hash",
        login_hash(String.valueOf(userId), MD5Utils.toMD5(password),
            BSApplication.getInstance().getSalt()));
    // The URL query carries the stored session user's id and hash, while the body carries the
    // values derived from the arguments.
    post(getUrl("user", "follow"), params, responseHandler);
  }

  /**
   * 人物信息 取消关注 请求参数 ： to_id（被关注那个人id） app / act(refollow) /t /
   * user_id / user_hash
   * 
   */
  public void refollowGuideInfoFollow(int userId, String password, int to_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("to_id", to_id);
    params.put("app", "user");
    params.put("act", "refollow");
    params.put("t", Constants.TIME_STAMP);
    params.put("user_id", userId);
    params.put(
        "user_hash",
        login_hash(String.valueOf(userId), MD5Utils.toMD5(password),
            BSApplication.getInstance().getSalt()));
    // Mirrors the follow call above with act refollow in both body and URL.
    post(getUrl("user", "refollow"), params, responseHandler);
  }
}
