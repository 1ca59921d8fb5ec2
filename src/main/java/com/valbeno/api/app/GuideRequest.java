/*
 * Builds the guide-module requests of the shop API and passes the caller's handler to the
 * inherited get or post, so no method returns data. The GET calls put app and act into the params
 * and target one fixed endpoint. The apply, media and delete calls instead give the module and
 * action to getUrl and send only their own fields. Identity comes from the inherited user_id and
 * user_hash, except in guideGoodsListNew, which reads the user id from BSApplication.
 */
package com.valbeno.api.app;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.app.BSApplication;

import java.io.File;
import java.io.FileNotFoundException;

public class GuideRequest extends AppRequest {
    /**
     * Used only as the log tag when the media file cannot be opened.
     */
    private static final String TAG = GuideRequest.class.getSimpleName();

    /**
     * Sends the page size num, the current user_id and a fixed my_follow of 1, with no user_hash
     * and no goods_id.
     */
    public void guideList(int num, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "guide");
        params.put("act", "guide_list");
        params.put("num", num);
        params.put("user_id", user_id());
        params.put("my_follow", 1);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * Fetches guide_info for an explicit user id, whereas the no-argument overload below uses the
     * inherited user_id() of the current user; neither sends user_hash.
     */
    public void guideGuideInfo(int user_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "guide");
        params.put("act", "guide_info");
        params.put("user_id", user_id);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void guideGuideInfo(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "guide");
        params.put("act", "guide_info");
        params.put("user_id", user_id());
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * Same guide_list action as the two-argument overload, but filtered by goods_id and without
     * user_id or my_follow.
     */
    public void guideList(int goods_id, int num, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "guide");
        params.put("act", "guide_list");
        params.put("goods_id", goods_id);
        params.put("num", num);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * goods_info is keyed by gg_id and, unlike the guide_info calls, also sends user_hash with
     * user_id.
     */
    public void guideGoodsInfo(int gg_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "guide");
        params.put("act", "goods_info");
        params.put("gg_id", gg_id);
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * app and act go to getUrl rather than into the params, and no user_id or user_hash is added
     * here; only the three bank and name fields are posted.
     */
    public void guideApply(String real_name, String bank_name, String bank_card, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("real_name", real_name);
        params.put("bank_name", bank_name);
        params.put("bank_card", bank_card);
        post(getUrl("guide", "apply"), params, responseHandler);
    }

    public void guideGoodsApply(int goods_id, String gnote, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("goods_id", goods_id);
        params.put("gnote", gnote);
        post(getUrl("guide", "goods_apply"), params, responseHandler);
    }


    /**
     * RequestParams sends the file as a multipart part named media, alongside goods_id and
     * media_type.
     */
    public void guideAddGoodsMedia(int goods_id, int media_type, File media, AsyncHttpResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.put("goods_id", goods_id);
        params.put("media_type", media_type);
        try {
            params.put("media", media);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "guideAddGoodsMedia", e);
        }
        post(getUrl("guide", "add_goods_madia"), params, responseHandler);
    }

    /**
     * 用户导购goods列表
     *
     * @param gid
     * @param responseHandler
     */
    public void guideGoodsList(int gid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "guide");
        params.put("act", "goods_list");
        params.put("gid", gid);
        // gstatus is fixed at -1 here, while guideGoodsListNew fixes it at 1 and the five-argument
        // overload takes it from the caller.
        params.put("gstatus", -1);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }


    /**
     * Passing -1 for gid or goods_id sends that key as an empty string rather than a number, so
     * the key is still present in the query.
     */
    public void guideGoodsListNew(
            int gid, int goods_id, int num, int page,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "guide");
        params.put("act", "goods_list");
        params.put("gstatus", 1);
        params.put("num", num);
        params.put("page", page);
        // Example: gid -1, goods_id 42, num 10, page 2 sends goods_id=42, an empty gid, num=10,
        // page=2 and gstatus=1.
        if (goods_id == -1)
            params.put("goods_id", "");
        else
            params.put("goods_id", goods_id);
        if (gid == -1)
            params.put("gid", "");
        else
            params.put("gid", gid);
        // Reads the user id from the application singleton instead of the inherited user_id(), and
        // sends no user_hash.
        params.put("user_id", BSApplication.getInstance().getUserId());
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }


    /**
     * gid is fixed at 0, is_page at 1 and order at DESC, while sort and gstatus come from the
     * caller and user_hash is included.
     */
    public void guideGoodsList(int num, int gstatus,String sort, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "guide");
        params.put("act", "goods_list");
        params.put("user_id",user_id());
        params.put("user_hash", user_hash());
        params.put("num", num);
        params.put("gid", 0);
        params.put("gstatus", gstatus);
        params.put("sort",sort);
        params.put("order","DESC");
        params.put("is_page",1);
        params.put("page", page);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void guideDeleteGoodsApply(int goods_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("goods_id", goods_id);
        post(getUrl("guide", "delete_goods_apply"), params, responseHandler);
    }

}
