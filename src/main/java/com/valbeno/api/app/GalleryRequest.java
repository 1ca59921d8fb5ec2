/*
 * Wraps photo-gallery calls. Listing, per-user listing, detail and photo fetches are GETs on the
 * app endpoint. Delete, visibility toggle, create, report and photo upload are POSTs routed and
 * authenticated through getUrl. Support is a POST to the bare endpoint with routing and
 * credentials in the body. Photo upload attaches a File as a multipart field.
 */
package com.valbeno.api.app;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.api.Constants;

import java.io.File;
import java.io.FileNotFoundException;

public class GalleryRequest extends AppRequest {

  /**
   * Used as the log tag when attaching an upload file fails.
   */
  private static final String TAG = GalleryRequest.class.getSimpleName();

  /**
   * 
   * 描述 ：获取图集列表 请求参数 : user_id 用户id num 一页获取多少个 page 获取第几页
   * 
   */
  public void galleryList(int num, int page,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "gallery");
    params.put("act", "list");
    // Only user_id is sent here, without user_hash.
    params.put("user_id", user_id());
    params.put("num", num);
    params.put("page", page);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：我的图集 请求参数 : user_id 用户id user_hash page 获取第几页
   * 
   */
  public void myGalleryList(int page, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "gallery");
    params.put("act", "my_list");
    params.put("user_id", user_id());
    // Requires a signed-in user, since user_hash() reads the stored id and password.
    params.put("user_hash", user_hash());
    params.put("page", page);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：获取图集详细信息 请求参数 : user_id 用户id gid 图集ID
   * 
   */
  public void galleryDetail(int gid, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "gallery");
    params.put("act", "list");
    params.put("user_id", user_id());
    // The detail call reuses act list and narrows it by gid.
    params.put("gid", gid);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：获取图集中图片 请求参数 : gallery_id 图集ID num 获取多少条
   * 
   */
  public void galleryPhoto(int gallery_id, int num,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "gallery");
    params.put("act", "photo");
    params.put("gallery_id", gallery_id);
    params.put("num", num);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：删除图集 请求参数 : gallery_id 图集ID
   * 
   */
  public void galleryDelete(int gallery_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("gallery_id", gallery_id);
    post(getUrl("gallery", "delete"), params, responseHandler);
  }

  /**
   * 
   * 描述 ：设置个人图集公开/不公开 请求参数 : gallery_id 图集ID is_public 图集公开标识
   * 
   */
  public void galleryToggle(int gallery_id, int is_public,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("gallery_id", gallery_id);
    params.put("is_public", is_public);
    post(getUrl("gallery", "toggle"), params, responseHandler);
  }

  /**
   * 描述：创建图集（gallery_id传0） 请求参数： gallery_id、gtitle、gdesc、is_public
   * 
   */
  public void galleryUpdate(String gtitle, String gdesc, int is_public,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    // A gallery_id of 0 marks a new gallery, so this method only creates and cannot edit an
    // existing one.
    params.put("gallery_id", 0);
    params.put("gtitle", gtitle);
    params.put("gdesc", gdesc);
    params.put("is_public", is_public);
    post(getUrl("gallery", "update"), params, responseHandler);
  }

  /**
   * 
   * 描述 ：用户点赞图集 请求参数 : user_id 用户id user_hash gallery_id 图集ID
   * 
   */
  public void gallerySupport(int gallery_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "gallery");
    params.put("act", "support");
    params.put("user_id", user_id());
    params.put("user_hash", user_hash());
    params.put("gallery_id", gallery_id);
    // Unlike the other POSTs here, this targets APP_URL directly, so app, act and credentials must
    // be in params. The query string carries no t.
    post(Constants.APP_URL, params, responseHandler);
  }

  public void galleryReport(int gallery_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("gallery_id", gallery_id);
    post(getUrl("gallery", "report"), params, responseHandler);
  }

  public void galleryUpdatePhoto(int gid, File media,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("gid", gid);
    try {
      // If the file cannot be opened, the error is logged and the request is still posted with
      // only gid.
      params.put("media", media);
    } catch (FileNotFoundException e) {
      Log.e(TAG, "galleryUpdatePhoto", e);
    }
    post(getUrl("gallery", "update_photo"), params, responseHandler);
  }

}
