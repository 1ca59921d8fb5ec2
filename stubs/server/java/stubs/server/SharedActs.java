/*
 * Part of the stand-in shop server (see ShopServer): acts that jobs of several screens share: comments,
 * follows, goods search, and placing, deleting and paying an order.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class SharedActs {

    static void register(Map<String, ShopServer.Act> acts) {
        acts.put("user/comment_list", SharedActs::commentList);
        acts.put("user/add_comment", SharedActs::addComment);
        acts.put("follow/follow", call -> follow(call, call.integer("otype"), true));
        acts.put("follow/refollow", call -> follow(call, call.integer("otype"), false));
        acts.put("user/follow", call -> follow(call, 0, true));
        acts.put("user/refollow", call -> follow(call, 0, false));
        acts.put("goods/search", SharedActs::goodsSearch);
        acts.put("order/add_to_cart", SharedActs::submit);
        acts.put("user/order_delete", SharedActs::orderDelete);
        acts.put("user/order_pay", SharedActs::orderPay);
    }

    /** Comments of one kind (type: 0 goods, 1 article, 2 guide's goods, 3 gallery) on one id, newest first. */
    private static JsonObject commentList(Call call) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : call.mState.list("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.get("type").getAsInt() == call.integer("type") && comment.get("id").getAsInt() == call.integer("id")) {
                rows.add(comment);
            }
        }
        return Call.paged(StartActs.newestFirst(rows), call.integer("num"), Math.max(call.integer("page"), 1));
    }

    /** The number of comments of one kind (as in commentList) on one id. */
    static int commentCount(Call call, int type, int id) {
        int count = 0;
        for (JsonElement element : call.mState.list("comments")) {
            JsonObject comment = element.getAsJsonObject();
            count += comment.get("type").getAsInt() == type && comment.get("id").getAsInt() == id ? 1 : 0;
        }
        return count;
    }

    private static JsonObject addComment(Call call) {
        JsonObject user = call.user();
        if (call.str("content").trim().isEmpty()) {
            throw new Call.Refused("评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", call.mState.nextId("comments", "comment_id"));
        comment.addProperty("type", call.integer("type"));
        comment.addProperty("id", call.integer("id"));
        comment.addProperty("order_id", call.integer("order_id"));
        comment.addProperty("rank", call.str("rank").isEmpty() ? "5" : call.str("rank"));
        comment.addProperty("content", call.str("content"));
        comment.add("user_id", user.get("user_id"));
        comment.add("username", user.get("user_name"));
        comment.addProperty("add_time", System.currentTimeMillis());
        call.mState.list("comments").add(comment);
        return Call.ok("评论成功");
    }

    /** otype: 0 a guide (user/follow), 1 a topic, 2 an article category, 3 a gallery. */
    private static JsonObject follow(Call call, int otype, boolean on) {
        JsonObject user = call.user();
        int toId = call.integer("to_id");
        if (call.follows(user, otype, toId) == on) {
            throw new Call.Refused(on ? "已经关注过了" : "还没有关注");
        }
        JsonArray follows = call.mState.list("follows");
        if (on) {
            JsonObject follow = new JsonObject();
            follow.add("user_id", user.get("user_id"));
            follow.addProperty("otype", otype);
            follow.addProperty("to_id", toId);
            follows.add(follow);
        } else {
            for (int i = follows.size() - 1; i >= 0; i--) {
                JsonObject follow = follows.get(i).getAsJsonObject();
                if (follow.get("user_id").equals(user.get("user_id")) && follow.get("otype").getAsInt() == otype
                        && follow.get("to_id").getAsInt() == toId) {
                    follows.remove(i);
                }
            }
        }
        return Call.ok(on ? "关注成功" : "已取消关注");
    }

    /** Goods whose name or brief holds the keyword, sorted by sort (goods_id by default) and order (asc/desc). */
    private static JsonObject goodsSearch(Call call) {
        String keyword = call.str("keyword");
        String sort = call.str("sort").isEmpty() ? "goods_id" : call.str("sort");
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement element : call.mState.list("goods")) {
            JsonObject goods = element.getAsJsonObject();
            if (goods.get("goods_name").getAsString().contains(keyword) || goods.get("goods_brief").getAsString().contains(keyword)) {
                found.add(goods);
            }
        }
        found.sort((a, b) -> Double.compare(a.get(sort).getAsDouble(), b.get(sort).getAsDouble())
                * ("desc".equalsIgnoreCase(call.str("order")) ? -1 : 1));
        JsonArray rows = new JsonArray();
        found.forEach(rows::add);
        JsonObject answer = Call.paged(rows, call.integer("num"), Math.max(call.integer("page"), 1));
        answer.getAsJsonObject("page").addProperty("title", "搜索：" + keyword);
        return answer;
    }

    /** The price of one goods item: its promote price when set, else its shop price, plus its chosen specs'. */
    static double price(JsonObject goods, JsonArray spec) {
        String promote = goods.has("promote_price") ? goods.get("promote_price").getAsString() : "";
        double price = Double.parseDouble(promote.isEmpty() || Double.parseDouble(promote) == 0
                ? goods.get("shop_price").getAsString() : promote);
        if (goods.has("spe") && spec != null) {
            for (JsonElement item : goods.getAsJsonArray("spe")) {
                for (JsonElement value : item.getAsJsonObject().getAsJsonArray("values")) {
                    if (spec.contains(value.getAsJsonObject().get("id"))) {
                        price += value.getAsJsonObject().get("price").getAsDouble();
                    }
                }
            }
        }
        return price;
    }

    /**
     * Places an order from the goods JSON: prices from the goods and their specs, freight from ad 70 (link_phone,
     * free above link_email, as the checkout shows it), less the points (integral x integral_scale / 100) and the red packet (bonus id).
     * The points, the red packet and the stock are taken at once; the order waits to be paid.
     */
    private static JsonObject submit(Call call) {
        JsonObject user = call.user();
        JsonArray lines = JsonParser.parseString(call.str("goods")).getAsJsonArray();
        if (lines.size() == 0) {
            throw new Call.Refused("请选择商品");
        }
        double goodsAmount = 0;
        JsonArray goodsList = new JsonArray();
        for (JsonElement element : lines) {
            JsonObject line = element.getAsJsonObject();
            JsonObject goods = call.mState.find("goods", "goods_id", line.get("goods_id").getAsString());
            int number = Integer.parseInt(line.get("number").getAsString());
            if (goods == null || number < 1) {
                throw new Call.Refused("商品不存在");
            }
            if (goods.get("goods_number").getAsInt() < number) {
                throw new Call.Refused(goods.get("goods_name").getAsString() + "库存不足");
            }
            double price = price(goods, line.getAsJsonArray("spec"));
            goodsAmount += price * number;
            JsonObject row = new JsonObject();
            for (String field : new String[] {"goods_id", "goods_name", "goods_thumb"}) {
                row.add(field, goods.get(field));
            }
            row.addProperty("goods_price", String.format("%.2f", price));
            row.addProperty("goods_number", number);
            row.addProperty("guide_id", line.get("guide_id").getAsString());
            goodsList.add(row);
        }
        JsonObject freightAd = call.mState.find("ads", "ad_id", 70);
        double freight = freightAd == null || goodsAmount > freightAd.get("link_email").getAsDouble()
                ? 0 : freightAd.get("link_phone").getAsDouble();
        int integral = call.integer("integral");
        if (integral > user.get("pay_points").getAsInt()) {
            throw new Call.Refused("积分不足");
        }
        JsonObject scale = call.mState.find("config", "code", "integral_scale");
        double amount = goodsAmount + freight - integral * (scale == null ? 0 : scale.get("value").getAsInt()) / 100.0;
        JsonObject bonus = null;
        if (call.integer("bonus") != 0) {
            bonus = call.mState.find("bonus", "bonus_id", call.integer("bonus"));
            if (bonus == null || !bonus.get("user_id").equals(user.get("user_id")) || bonus.get("used_time").getAsInt() != 0
                    || goodsAmount < bonus.get("min_goods_amount").getAsDouble()) {
                throw new Call.Refused("红包不可用");
            }
            amount -= bonus.get("type_money").getAsInt();
        }
        for (int i = 0; i < lines.size(); i++) {
            JsonObject goods = call.mState.find("goods", "goods_id", lines.get(i).getAsJsonObject().get("goods_id").getAsString());
            goods.addProperty("goods_number", goods.get("goods_number").getAsInt()
                    - goodsList.get(i).getAsJsonObject().get("goods_number").getAsInt());
        }
        user.addProperty("pay_points", user.get("pay_points").getAsInt() - integral);
        int orderId = call.mState.nextId("orders", "order_id");
        if (bonus != null) {
            bonus.addProperty("used_time", System.currentTimeMillis() / 1000);
            bonus.addProperty("order_id", orderId);
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("order_sn", String.format("2026%08d", orderId));
        order.addProperty("out_trade_no", String.format("T2026%08d", orderId));
        order.add("user_id", user.get("user_id"));
        order.addProperty("order_status", 0);
        order.addProperty("pay_status", 0);
        order.addProperty("shipping_status", 0);
        order.addProperty("pay_id", call.str("pay_id"));
        order.addProperty("address_id", call.integer("address_id"));
        order.addProperty("postscript", call.str("postscript"));
        order.addProperty("integral", integral);
        order.addProperty("bonus_id", call.integer("bonus"));
        order.addProperty("total_fee", String.format("%.2f", goodsAmount));
        order.addProperty("translate_fee", String.format("%.2f", freight));
        order.addProperty("order_amount", String.format("%.2f", Math.max(amount, 0)));
        order.addProperty("add_time", System.currentTimeMillis());
        order.add("goods_list", goodsList);
        call.mState.list("orders").add(order);
        JsonObject answer = Call.ok("下单成功");
        answer.add("order", order);
        return answer;
    }

    /** The user's order whose order_id (or order_sn) is the value of name. */
    static JsonObject usersOrder(Call call, JsonObject user, String name) {
        JsonObject order = call.mState.find("orders", "order_id", call.str(name));
        if (order == null) {
            order = call.mState.find("orders", "order_sn", call.str(name));
        }
        if (order == null || !order.get("user_id").equals(user.get("user_id"))) {
            throw new Call.Refused("订单不存在");
        }
        return order;
    }

    /** Deletes an unpaid order and gives back its points, red packet and stock. */
    private static JsonObject orderDelete(Call call) {
        JsonObject user = call.user();
        JsonObject order = usersOrder(call, user, "order_id");
        if (order.get("pay_status").getAsInt() != 0) {
            throw new Call.Refused("已付款的订单不能删除");
        }
        user.addProperty("pay_points", user.get("pay_points").getAsInt() + order.get("integral").getAsInt());
        JsonObject bonus = call.mState.find("bonus", "bonus_id", order.get("bonus_id").getAsInt());
        if (bonus != null) {
            bonus.addProperty("used_time", 0);
            bonus.addProperty("order_id", 0);
        }
        for (JsonElement line : order.getAsJsonArray("goods_list")) {
            JsonObject goods = call.mState.find("goods", "goods_id", line.getAsJsonObject().get("goods_id").getAsInt());
            goods.addProperty("goods_number", goods.get("goods_number").getAsInt() + line.getAsJsonObject().get("goods_number").getAsInt());
        }
        call.mState.list("orders").remove(order);
        return Call.ok("订单已删除");
    }

    /**
     * Confirms that the order (order_id: its id or order_sn) with this out_trade_no was paid, and credits the points
     * its goods give (give_points an item, as the points goods have).
     */
    private static JsonObject orderPay(Call call) {
        JsonObject user = call.user();
        JsonObject order = usersOrder(call, user, "order_id");
        if (!order.get("out_trade_no").getAsString().equals(call.str("out_trade_no"))) {
            throw new Call.Refused("支付单号不符");
        }
        order.addProperty("pay_status", 2);
        order.addProperty("order_status", 1);
        for (JsonElement element : order.getAsJsonArray("goods_list")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject goods = call.mState.find("goods", "goods_id", line.get("goods_id").getAsInt());
            if (goods.has("give_points")) {
                AccountActs.changePoints(call, user, goods.get("give_points").getAsInt() * line.get("goods_number").getAsInt(),
                        "购买积分");
            }
        }
        JsonObject answer = Call.ok("支付成功");
        answer.addProperty("pay_confirm", 1);
        return answer;
    }
}
