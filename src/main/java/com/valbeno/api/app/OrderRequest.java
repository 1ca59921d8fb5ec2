/*
 * Sends the order-module requests: a read and an update of an order's comment, a submit call and a
 * pay call. The two comment calls send user_id and user_hash to the fixed endpoint by GET, while
 * submit and orderPay build their URLs with getUrl.
 */
package com.valbeno.api.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class OrderRequest extends AppRequest {
    public void orderOrderComment(int order_id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "order");
        params.put("act", "order_comment");
        params.put("order_id", order_id);
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());

        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * The three rank values are passed through unchanged, and the update still goes out as a GET.
     */
    public void orderUpdateOrderComment(int order_id, int pack_rank, int speed_rank, int servise_rank, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "order");
        params.put("act", "update_order_comment");
        params.put("order_id", order_id);
        params.put("pack_rank", pack_rank);
        params.put("speed_rank", speed_rank);
        params.put("servise_rank", servise_rank);
        params.put("user_id", user_id());
        params.put("user_hash", user_hash());
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    public void submit(String goods, String shipping_id, String pay_id, int address_id, String postscript, int bonus, String integral, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("goods", goods);
        params.put("shipping_id", shipping_id);
        params.put("pay_id", pay_id);
        params.put("address_id", address_id);
        params.put("postscript", postscript);
        // A bonus of 0 is sent as an empty string, so bonus=0 is never sent; for example, a bonus
        // of 15 is sent as 15.
        params.put("bonus", bonus == 0 ? "" : bonus);
        params.put("integral", integral);

        post(getUrl("order", "add_to_cart"), params, responseHandler);
    }

    public void orderPay(String order_id, String out_trade_no, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        params.put("out_trade_no", out_trade_no);
        get(getUrl("user", "order_pay"), params, responseHandler);
    }


}
