/*
 * Part of the stand-in shop server (see ShopServer): the acts the main screen and its five tabs call on
 * opening: version, ads, articles and article categories, guides' goods, order totals and unread messages.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class StartActs {

    static void register(Map<String, ShopServer.Act> acts) {
        acts.put("version/latest", StartActs::versionLatest);
        acts.put("ad/list", StartActs::adList);
        acts.put("ad/info", StartActs::adInfo);
        acts.put("article/list", StartActs::articleList);
        acts.put("article/cat_list3", StartActs::catList);
        acts.put("guide/goods_list", StartActs::guideGoodsList);
        acts.put("user/order_total", StartActs::orderTotal);
        acts.put("message/check", StartActs::messageCheck);
    }

    private static JsonObject versionLatest(Call call) {
        JsonArray versions = call.mState.list("versions");
        JsonObject answer = Call.ok("");
        answer.add("version", versions.get(versions.size() - 1));
        return answer;
    }

    private static JsonObject adList(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement ad : call.mState.list("ads")) {
            if (ad.getAsJsonObject().get("position_id").getAsInt() == call.integer("position_id")) {
                list.add(ad);
            }
        }
        JsonObject answer = Call.ok("");
        answer.add("list", list);
        return answer;
    }

    private static JsonObject adInfo(Call call) {
        JsonObject ad = call.mState.find("ads", "ad_id", call.integer("ad_id"));
        if (ad == null) {
            throw new Call.Refused("广告不存在");
        }
        JsonObject answer = Call.ok("");
        answer.add("ad_info", ad);
        return answer;
    }

    /** Articles of a category (0: all), with the keyword in their keywords or title; newest first. */
    private static JsonObject articleList(Call call) {
        int catId = call.integer("cat_id");
        String keywords = call.str("keywords");
        JsonArray rows = new JsonArray();
        for (JsonElement element : call.mState.list("articles")) {
            JsonObject article = element.getAsJsonObject();
            if ((catId == 0 || article.get("cat_id").getAsInt() == catId)
                    && (keywords.isEmpty() || article.get("keywords").getAsString().contains(keywords)
                    || article.get("title").getAsString().contains(keywords))) {
                rows.add(withCatName(call, article));
            }
        }
        return Call.paged(newestFirst(rows), call.integer("num"), Math.max(call.integer("page"), 1));
    }

    /** The subcategories of cat_id, each with its articles and whether the user follows it. */
    private static JsonObject catList(Call call) {
        JsonObject user = call.user();
        JsonArray list = new JsonArray();
        for (JsonElement element : call.mState.list("article_cats")) {
            JsonObject cat = element.getAsJsonObject();
            if (cat.get("parent_id").getAsInt() != call.integer("cat_id")) {
                continue;
            }
            JsonObject row = cat.deepCopy();
            JsonArray articles = new JsonArray();
            for (JsonElement article : call.mState.list("articles")) {
                if (article.getAsJsonObject().get("cat_id").getAsInt() == cat.get("cat_id").getAsInt()) {
                    articles.add(withCatName(call, article.getAsJsonObject()));
                }
            }
            row.add("list", newestFirst(articles));
            row.addProperty("is_follow", call.follows(user, 2, cat.get("cat_id").getAsInt()) ? 1 : 0);
            list.add(row);
        }
        JsonObject answer = Call.ok("");
        answer.add("list", list);
        return answer;
    }

    /**
     * Guides' goods: of one guide (gid, a user id; empty or 0 for all), of one goods item (goods_id), of one
     * state (gstatus; -1 for all); newest first, with the goods' and the guide's fields.
     */
    private static JsonObject guideGoodsList(Call call) {
        JsonObject user = call.mState.find("users", "user_id", call.integer("user_id"));
        JsonArray rows = new JsonArray();
        for (JsonElement element : call.mState.list("goods_guides")) {
            JsonObject guide = element.getAsJsonObject();
            if ((call.integer("gid") == 0 || guide.get("user_id").getAsInt() == call.integer("gid"))
                    && (call.integer("goods_id") == 0 || guide.get("goods_id").getAsInt() == call.integer("goods_id"))
                    && (call.integer("gstatus") == -1 || guide.get("gstatus").getAsInt() == call.integer("gstatus"))) {
                rows.add(guideRow(call, user, guide));
            }
        }
        int num = call.integer("num");
        return Call.paged(newestFirst(rows), num, Math.max(call.integer("page"), 1));
    }

    /** A goods_guides row with its goods' fields, its guide's name, whether user follows the guide and its comments. */
    static JsonObject guideRow(Call call, JsonObject user, JsonObject guide) {
        JsonObject row = call.mState.find("goods", "goods_id", guide.get("goods_id").getAsInt()).deepCopy();
        for (Map.Entry<String, JsonElement> field : guide.entrySet()) {
            row.add(field.getKey(), field.getValue());
        }
        JsonObject owner = call.mState.find("users", "user_id", guide.get("user_id").getAsInt());
        row.add("user_name", owner.get("user_name"));
        row.addProperty("is_follow", user != null && call.follows(user, 0, owner.get("user_id").getAsInt()) ? 1 : 0);
        row.addProperty("comment_num", SharedActs.commentCount(call, 2, guide.get("gg_id").getAsInt()));
        return row;
    }

    private static JsonObject orderTotal(Call call) {
        JsonObject user = call.user();
        int count = 0;
        int needpay = 0;
        int needconfirm = 0;
        for (JsonElement element : call.mState.list("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("user_id").getAsInt() == user.get("user_id").getAsInt()) {
                count++;
                needpay += order.get("pay_status").getAsInt() == 0 ? 1 : 0;
                needconfirm += order.get("pay_status").getAsInt() == 2 && order.get("shipping_status").getAsInt() == 1 ? 1 : 0;
            }
        }
        JsonObject answer = Call.ok("");
        answer.addProperty("count", count);
        answer.addProperty("needpay", needpay);
        answer.addProperty("needconfirm", needconfirm);
        return answer;
    }

    private static JsonObject messageCheck(Call call) {
        JsonObject user = call.user();
        int num = 0;
        for (JsonElement message : call.mState.list("messages")) {
            JsonObject row = message.getAsJsonObject();
            if (row.get("user_id").getAsInt() == user.get("user_id").getAsInt() && row.get("is_read").getAsInt() == 0) {
                num++;
            }
        }
        JsonObject answer = Call.ok("");
        answer.addProperty("num", num);
        return answer;
    }

    static JsonObject withCatName(Call call, JsonObject article) {
        JsonObject row = article.deepCopy();
        JsonObject cat = call.mState.find("article_cats", "cat_id", article.get("cat_id").getAsInt());
        row.addProperty("cat_name", cat == null ? "" : cat.get("cat_name").getAsString());
        return row;
    }

    /** The rows by add_time, newest first. */
    static JsonArray newestFirst(JsonArray rows) {
        java.util.List<JsonElement> sorted = new java.util.ArrayList<>();
        rows.forEach(sorted::add);
        sorted.sort((a, b) -> Long.compare(b.getAsJsonObject().get("add_time").getAsLong(),
                a.getAsJsonObject().get("add_time").getAsLong()));
        JsonArray result = new JsonArray();
        sorted.forEach(result::add);
        return result;
    }
}
