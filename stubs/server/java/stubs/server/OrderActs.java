/*
 * Part of the stand-in shop server (see ShopServer): the acts of checkout and after: shipping addresses (the
 * user row's address_id and address name the default one), the points scale, the red packets an order may use,
 * the order list, confirming receipt, return requests and rating an order.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class OrderActs {

    static void register(Map<String, ShopServer.Act> acts) {
        acts.put("address/list", OrderActs::addressList);
        acts.put("address/update", OrderActs::addressUpdate);
        acts.put("address/delete", OrderActs::addressDelete);
        acts.put("address/default", OrderActs::addressDefault);
        acts.put("config/get", OrderActs::configGet);
        acts.put("order/bonus_list", OrderActs::bonusList);
        acts.put("user/order_list", OrderActs::orderList);
        acts.put("user/affirm_received", OrderActs::affirmReceived);
        acts.put("message/order_back", OrderActs::orderBack);
        acts.put("order/order_comment", OrderActs::orderComment);
        acts.put("order/update_order_comment", OrderActs::updateOrderComment);
    }

    private static boolean owns(JsonObject user, JsonObject row) {
        return row.get("user_id").getAsInt() == user.get("user_id").getAsInt();
    }

    /** The user's addresses; page.default is the default one's id. */
    private static JsonObject addressList(Call call) {
        JsonObject user = call.user();
        JsonArray rows = new JsonArray();
        for (JsonElement address : call.mState.list("addresses")) {
            if (owns(user, address.getAsJsonObject())) {
                rows.add(address);
            }
        }
        JsonObject answer = Call.paged(rows, 0, 1);
        answer.getAsJsonObject("page").add("default", user.get("address_id"));
        return answer;
    }

    private static JsonObject usersAddress(Call call, JsonObject user) {
        JsonObject address = call.mState.find("addresses", "address_id", call.integer("address_id"));
        if (address == null || !owns(user, address)) {
            throw new Call.Refused("地址不存在");
        }
        return address;
    }

    private static void setDefault(JsonObject user, JsonObject address) {
        user.addProperty("address_id", address == null ? 0 : address.get("address_id").getAsInt());
        user.addProperty("address", address == null ? "" : address.get("address").getAsString());
    }

    /** Adds (address_id 0) or changes an address; a user's first address becomes the default. */
    private static JsonObject addressUpdate(Call call) {
        JsonObject user = call.user();
        if (call.str("consignee").trim().isEmpty() || call.str("mobile").trim().isEmpty()
                || call.str("address").trim().isEmpty()) {
            throw new Call.Refused("收货人、电话和地址都要填写");
        }
        JsonObject address;
        if (call.integer("address_id") == 0) {
            address = new JsonObject();
            address.addProperty("address_id", call.mState.nextId("addresses", "address_id"));
            address.add("user_id", user.get("user_id"));
            call.mState.list("addresses").add(address);
        } else {
            address = usersAddress(call, user);
        }
        for (String field : new String[] {"consignee", "mobile", "address"}) {
            address.addProperty(field, call.str(field));
        }
        for (String field : new String[] {"country", "province", "city", "district"}) {
            address.addProperty(field, call.integer(field));
        }
        if (user.get("address_id").getAsInt() == 0 || user.get("address_id").equals(address.get("address_id"))) {
            setDefault(user, address);
        }
        return Call.ok("地址已保存");
    }

    private static JsonObject addressDelete(Call call) {
        JsonObject user = call.user();
        JsonObject address = usersAddress(call, user);
        call.mState.list("addresses").remove(address);
        if (user.get("address_id").equals(address.get("address_id"))) {
            setDefault(user, null);
        }
        return Call.ok("地址已删除");
    }

    private static JsonObject addressDefault(Call call) {
        JsonObject user = call.user();
        setDefault(user, usersAddress(call, user));
        return Call.ok("已设为默认地址");
    }

    private static JsonObject configGet(Call call) {
        call.user();
        JsonObject config = call.mState.find("config", "code", call.str("key"));
        if (config == null) {
            throw new Call.Refused("没有这项配置");
        }
        JsonObject answer = Call.ok("");
        answer.add("value", config.get("value"));
        return answer;
    }

    /** The user's unused red packets valid now whose minimum the goods_price reaches. */
    private static JsonObject bonusList(Call call) {
        JsonObject user = call.user();
        double price = Double.parseDouble(call.str("goods_price").isEmpty() ? "0" : call.str("goods_price"));
        long now = System.currentTimeMillis() / 1000;
        JsonArray rows = new JsonArray();
        for (JsonElement element : call.mState.list("bonus")) {
            JsonObject bonus = element.getAsJsonObject();
            if (owns(user, bonus) && bonus.get("used_time").getAsInt() == 0 && bonus.get("use_start_date").getAsLong() <= now
                    && now <= bonus.get("use_end_date").getAsLong() && bonus.get("min_goods_amount").getAsDouble() <= price) {
                rows.add(bonus);
            }
        }
        return Call.paged(rows, 0, 1);
    }

    private static boolean returning(Call call, JsonObject order) {
        return order.get("order_status").getAsInt() == 4 || call.mState.find("order_backs", "order_id", order.get("order_id")) != null;
    }

    /** status: -1 all, 100 unpaid, 103 paid and not yet received, 105 returned or a return asked; newest first. */
    private static JsonObject orderList(Call call) {
        JsonObject user = call.user();
        int status = call.integer("status");
        JsonArray rows = new JsonArray();
        for (JsonElement element : call.mState.list("orders")) {
            JsonObject order = element.getAsJsonObject();
            int pay = order.get("pay_status").getAsInt();
            int shipping = order.get("shipping_status").getAsInt();
            boolean returning = returning(call, order);
            if (owns(user, order) && (status == -1 || status == 100 && pay == 0
                    || status == 103 && pay == 2 && shipping != 2 && !returning || status == 105 && returning)) {
                rows.add(order);
            }
        }
        return Call.paged(StartActs.newestFirst(rows), call.integer("num"), Math.max(call.integer("page"), 1));
    }

    private static JsonObject affirmReceived(Call call) {
        JsonObject order = SharedActs.usersOrder(call, call.user(), "order_id");
        if (order.get("pay_status").getAsInt() != 2 || order.get("shipping_status").getAsInt() != 1) {
            throw new Call.Refused("该订单不是已发货状态");
        }
        order.addProperty("shipping_status", 2);
        return Call.ok("已确认收货");
    }

    /** A return request (a message to the shop) for a paid order; one an order. */
    private static JsonObject orderBack(Call call) {
        JsonObject user = call.user();
        JsonObject order = SharedActs.usersOrder(call, user, "order_id");
        if (order.get("pay_status").getAsInt() != 2) {
            throw new Call.Refused("未付款的订单不能退货");
        }
        if (returning(call, order)) {
            throw new Call.Refused("该订单已申请过退货");
        }
        JsonObject back = new JsonObject();
        back.addProperty("id", call.mState.nextId("order_backs", "id"));
        back.add("user_id", user.get("user_id"));
        back.add("order_id", order.get("order_id"));
        for (String field : new String[] {"user_name", "user_email", "msg_title", "msg_content"}) {
            back.addProperty(field, call.str(field));
        }
        back.addProperty("add_time", System.currentTimeMillis() / 1000);
        call.mState.list("order_backs").add(back);
        JsonObject answer = Call.ok("退货申请已提交");
        answer.add("id", back.get("id"));
        return answer;
    }

    /** The order's rating (absent before one is given) and its goods reviews (user/add_comment type 0). */
    private static JsonObject orderComment(Call call) {
        JsonObject order = SharedActs.usersOrder(call, call.user(), "order_id");
        JsonArray goodsComments = new JsonArray();
        for (JsonElement element : call.mState.list("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.get("type").getAsInt() == 0 && comment.get("order_id").equals(order.get("order_id"))) {
                JsonObject row = new JsonObject();
                row.add("comment_id", comment.get("comment_id"));
                row.add("goods_id", comment.get("id"));
                row.add("order_id", comment.get("order_id"));
                goodsComments.add(row);
            }
        }
        JsonObject answer = Call.ok("");
        answer.add("order_comment", call.mState.find("order_comments", "order_id", order.get("order_id")));
        answer.add("goods_comment", goodsComments);
        return answer;
    }

    /** Rates a received order once: packing, speed and service. */
    private static JsonObject updateOrderComment(Call call) {
        JsonObject user = call.user();
        JsonObject order = SharedActs.usersOrder(call, user, "order_id");
        if (order.get("shipping_status").getAsInt() != 2) {
            throw new Call.Refused("确认收货后才能评价");
        }
        if (call.mState.find("order_comments", "order_id", order.get("order_id")) != null) {
            throw new Call.Refused("您已经评价过了");
        }
        JsonObject comment = new JsonObject();
        comment.add("user_id", user.get("user_id"));
        comment.add("order_id", order.get("order_id"));
        for (String rank : new String[] {"pack_rank", "speed_rank", "servise_rank"}) {
            comment.addProperty(rank, call.integer(rank));
        }
        comment.addProperty("comment_status", 1);
        call.mState.list("order_comments").add(comment);
        return Call.ok("评价成功");
    }
}
