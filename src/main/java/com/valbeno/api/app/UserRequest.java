/*
 * Builds the user-module requests of the shop API, from salt, login and registration through
 * profile, collections, comments, orders, points and bonuses to avatar upload. Each method fills
 * RequestParams and passes the caller's handler to the inherited get or post. Most methods put app
 * and act into the params for the fixed endpoint; the follow, comment, profile-update and upload
 * calls go through getUrl instead. Login and registration add a value computed by the inherited
 * auth_hash, login_hash or sign helpers, and most account calls add user_id and user_hash.
 * Password login reads the salt from BSApplication at call time, so it depends on state held by
 * the application.
 */
package com.valbeno.api.app;

import com.common.library.utils.MD5Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.app.BSApplication;

import java.io.File;
import java.io.FileNotFoundException;

public class UserRequest extends AppRequest {

    public void userSalt(String user_name, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "salt");
        params.put("user_name", user_name);
        // auth_hash is computed from the user name alone and sent alongside it.
        params.put("auth_hash", auth_hash(user_name));
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userLogin(String user_name, String password, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "login");
        params.put("user_name", user_name);
        // The plain password is not sent: it is MD5-hashed, then combined with the user name and
        // the salt held by BSApplication into login_hash.
        params.put("login_hash", login_hash(user_name, MD5Utils.toMD5(password), BSApplication.getInstance().getSalt()));

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * In this overload user_id is the caller's string parameter, not the inherited user_id(), and
     * sign receives all five fields in the order they are put.
     */
    public void userLogin(String aid_type, String user_id, String user_name, int sex, String portrait, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "login");
        params.put("aid_type", aid_type);
        params.put("user_id", user_id);
        params.put("user_name", user_name);
        params.put("sex", sex);
        params.put("portrait", portrait);
        params.put("sign", sign(aid_type, user_id, user_name, sex, portrait));
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userRegister(String user_name, String email, String mobile_phone, int sex
            , String password, String passwd_question, String passwd_answer, String msn, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Hashing once means the password that is sent and the value inside sign are identical.
        String md5password = MD5Utils.toMD5(password);
        params.put("app", "user");
        params.put("act", "register");
        params.put("email", email);
        params.put("mobile_phone", mobile_phone);
        params.put("msn", msn);
        params.put("passwd_answer", passwd_answer);
        params.put("passwd_question", passwd_question);
        params.put("password", md5password);
        params.put("sex", sex);
        params.put("user_name", user_name);
        // sign receives the fields in alphabetical key order, the same order they are put above;
        // when a field is added, keep the argument order and the params in step.
        params.put("sign", sign(email, mobile_phone, msn, passwd_answer, passwd_question, md5password, sex, user_name));
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userUpdate(String email, String mobile_phone, int sex, String msn, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("mobile_phone", mobile_phone);
        params.put("sex", sex);
        params.put("msn", msn);
        // No user_id or user_hash is added here; only the four profile fields are posted.
        post(getUrl("user", "update_user"), params, responseHandler);
    }

    public void userCheck(String user_name, String email, String mobile_phone, int is_suggest_username, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "check");
        // userCheck sends user_id without user_hash, and is_suggest_username is passed through as
        // given.
        params.put("user_id", user_id());
        params.put("user_name", user_name);
        params.put("email", email);
        params.put("mobile_phone", mobile_phone);
        params.put("is_suggest_username", is_suggest_username);

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userCollectionList(int num, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "collection_list");
        params.put("user_id", user_id());
        params.put("num", num);
        params.put("page", page);
        // Collections are always sorted by goods_id in descending order; the caller chooses only
        // num and page.
        params.put("sort", "g.goods_id");
        params.put("order", "DESC");
        params.put("user_hash", user_hash());

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * Adding and removing a collection both use GET with user_id and user_hash, and differ only in
     * act.
     */
    public void userAddCollection(int goods_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "add_collection");
        params.put("user_id", user_id());
        params.put("goods_id", goods_id);
        params.put("user_hash", user_hash());

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userDeleteCollection(int goods_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "delete_collection");
        params.put("user_id", user_id());
        params.put("goods_id", goods_id);
        params.put("user_hash", user_hash());

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userFollow(int to_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("to_id", to_id);

        // Only to_id is sent; follow and refollow differ only in the action given to getUrl.
        post(getUrl("user", "follow"), params, responseHandler);
    }

    public void userRefollow(int to_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("to_id", to_id);

        post(getUrl("user", "refollow"), params, responseHandler);
    }

    public void userSupport(String typ, int id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "support");
        params.put("user_id", user_id());
        // The type key is filled from typ, which is a string here but an int in the comment calls.
        params.put("type", typ);
        params.put("id", id);
        params.put("user_hash", user_hash());

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * Unpaged comment_list; the overload below adds num and page.
     */
    public void userCommentList(int typ, int id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        params.put("app", "user");
        params.put("act", "comment_list");
        params.put("id", id);
        params.put("type", typ);

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userCommentList(int num, int page, int typ, int id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        params.put("app", "user");
        params.put("act", "comment_list");
        params.put("id", id);
        params.put("type", typ);
        params.put("num", num);
        params.put("page", page);

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * This add_comment overload also sends order_id and rank, while the three-argument one further
     * down sends only type, id and content to the same action.
     */
    public void userAddComment(int typ, int id, int order_id, String content, int rank, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("type", typ);
        params.put("id", id);
        params.put("order_id", order_id);
        params.put("content", content);
        params.put("rank", rank);

        post(getUrl("user", "add_comment"), params, responseHandler);
    }

    /**
     * Paged order list filtered by the caller's status, with user_id and user_hash.
     */
    public void userOrderList(int status, int num, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        params.put("app", "user");
        params.put("act", "order_list");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("status", status);
        params.put("num", num);
        params.put("page", page);

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userOrderTotal(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "order_total");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        // order_total goes out as a POST with app and act in the body, unlike the other order
        // calls here.
        post("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * order_id is a string for both delete and affirm_received, unlike the int used by the order
     * comment calls.
     */
    public void userOrderDelete(String order_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "order_delete");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("order_id", order_id);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userOrderReceived(String order_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "affirm_received");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("order_id", order_id);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userPoint(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "point");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userPointLog(int num, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "point_log");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("num", num);
        params.put("page", page);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * ext_point_apply and InputPoint send the same four fields; the first goes out as a GET, the
     * second as a POST.
     */
    public void userExtPointApply(int point, String note, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "ext_point_apply");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("point", point);
        params.put("note", note);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userInputPoint(int point, String note, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "InputPoint");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("point", point);
        params.put("note", note);
        post("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userBonusList(int num, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "bonus_list");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("num", num);
        params.put("page", page);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void userBonusListOrder(String price, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Uses the order module's bonus_list rather than the user module's, and sends price under
        // the key goods_price.
        params.put("app", "order");
        params.put("act", "bonus_list");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("goods_price", price);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * 商品评论
     *
     * @param type            类型
     * @param id              id
     * @param content         评论内容
     * @param responseHandler
     */
    public void userAddComment(int type, int id, String content, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("id", id);
        params.put("content", content);

        post(getUrl("user", "add_comment"), params, responseHandler);
    }

    /**
     * 用户每日领积分
     *
     * @param responseHandler
     */
    public void userDalyBonus(AsyncHttpResponseHandler responseHandler) {
        // Sends only app, act and the identity pair; the client supplies no amount.
        RequestParams params = new RequestParams();
        params.put("app", "user");
        params.put("act", "daly_bonus");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }


    public void userUploadFace(File media, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        try {
            // RequestParams sends the file as a multipart part named up_file; no other field is
            // sent.
            params.put("up_file", media);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        post(getUrl("user", "upload_face"), params, responseHandler);
    }

}
