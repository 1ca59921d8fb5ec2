/*
 * Builds the message-module requests and passes the caller's handler to the inherited get or post.
 * Most calls send app, act, user_id and user_hash to the fixed endpoint. messageToRead and
 * messageOrderBack instead go through getUrl and add no identity fields themselves.
 */
package com.valbeno.api.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MessageRequest extends AppRequest {

    public void messageCheck(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "message");
        params.put("act", "check");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void messageList(int num, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "message");
        params.put("act", "list");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        // is_read is fixed at 2 for every listing; only num and page come from the caller.
        params.put("is_read", 2);
        params.put("num", num);
        params.put("page", page);
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void messageToRead(int message_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("message_id", message_id);
        // Only message_id is sent; the module and action are handed to getUrl.
        post(getUrl("message", "to_read"), params, responseHandler);
    }

    public void messageAdd(String messge_title, String message, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "message");
        params.put("act", "add");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("messge_title", messge_title);
        params.put("message", message);

        // Adding and deleting are POSTed to the same endpoint that the GET calls use, with app and
        // act carried in the body.
        post("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void messageDelete(int message_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "message");
        params.put("act", "delete");
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        params.put("message_id", message_id);
        post("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * 订单留言提交（处理动作）
     *
     * @param order_id
     * @param user_name
     * @param msg_title
     * @param msg_content
     * @param responseHandler
     */
    public void messageOrderBack(int order_id
            , String user_name
            , String msg_title
            , String msg_content
            , AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        params.put("user_name", user_name);
        // user_email is a constant rather than a parameter; the other four fields come from the
        // caller.
        params.put("user_email", "user@mail.example");
        params.put("msg_title", msg_title);
        params.put("msg_content", msg_content);

        post(getUrl("message", "order_back"), params, responseHandler);
    }
}
