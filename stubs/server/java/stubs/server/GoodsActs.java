/*
 * Part of the stand-in shop server (see ShopServer): the acts of the mall: goods details and lists (by
 * recommend type, by category), likes, favourites, the guides shown on a goods page and the daily red packet.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GoodsActs {

    static void register(Map<String, ShopServer.Act> acts) {
        acts.put("goods/goods_info", GoodsActs::goodsInfo);
        acts.put("goods/recommend_goods", GoodsActs::recommendGoods);
        acts.put("goods/cat_goods", GoodsActs::catGoods);
        acts.put("user/support", GoodsActs::support);
        acts.put("user/add_collection", GoodsActs::addCollection);
        acts.put("user/delete_collection", GoodsActs::deleteCollection);
        acts.put("user/collection_list", GoodsActs::collectionList);
        acts.put("guide/guide_list", GoodsActs::guideList);
        acts.put("user/daly_bonus", GoodsActs::dailyBonus);
    }

    private static JsonObject goods(Call call, int goodsId) {
        JsonObject goods = call.mState.find("goods", "goods_id", goodsId);
        if (goods == null) {
            throw new Call.Refused("商品不存在");
        }
        return goods;
    }

    /**
     * A goods item with its gallery, linked goods, specs, whether user_id has it in the favourites, and the
     * number of its guides (with the first one's user id and entry id).
     */
    private static JsonObject goodsInfo(Call call) {
        JsonObject goods = goods(call, call.integer("goods_id"));
        JsonObject info = goods.deepCopy();
        info.remove("spe");
        info.addProperty("is_collect", collection(call, call.integer("user_id"), goods) == null ? 0 : 1);
        info.addProperty("support_num", goods.has("support_num") ? goods.get("support_num").getAsInt() : 0);
        if (!info.has("goods_desc")) {
            info.addProperty("goods_desc", "");
        }
        JsonArray gallery = new JsonArray();
        for (JsonElement element : call.mState.list("goods_gallery")) {
            if (element.getAsJsonObject().get("goods_id").equals(goods.get("goods_id"))) {
                JsonObject image = new JsonObject();
                image.add("img_url", element.getAsJsonObject().get("img_url"));
                gallery.add(image);
            }
        }
        JsonArray linked = new JsonArray();
        for (JsonElement element : call.mState.list("link_goods")) {
            if (element.getAsJsonObject().get("goods_id").equals(goods.get("goods_id"))) {
                JsonObject other = call.mState.find("goods", "goods_id", element.getAsJsonObject().get("link_goods_id").getAsInt());
                JsonObject row = new JsonObject();
                row.addProperty("goods_id", other.get("goods_id").getAsString());
                for (String field : new String[] {"goods_name", "goods_thumb", "promote_price", "shop_price", "market_price"}) {
                    row.add(field, other.get(field));
                }
                linked.add(row);
            }
        }
        List<JsonObject> guides = new ArrayList<>();
        for (JsonElement element : call.mState.list("goods_guides")) {
            JsonObject guide = element.getAsJsonObject();
            if (guide.get("goods_id").equals(goods.get("goods_id")) && guide.get("gstatus").getAsInt() == 1) {
                guides.add(guide);
            }
        }
        JsonObject answer = Call.ok("");
        answer.add("goods_info", info);
        answer.add("gallery_list", gallery);
        answer.add("linked_goods", linked);
        answer.add("spe", goods.has("spe") ? goods.get("spe") : new JsonArray());
        answer.addProperty("guide_count", String.valueOf(guides.size()));
        answer.addProperty("guide_id", guides.isEmpty() ? "0" : guides.get(0).get("user_id").getAsString());
        answer.addProperty("goods_guide_id", guides.isEmpty() ? "0" : guides.get(0).get("gg_id").getAsString());
        return answer;
    }

    /** Goods of one recommend type (best, hot, new, promote: is_<type> set), sorted and paged. */
    private static JsonObject recommendGoods(Call call) {
        String[][] types = {{"best", "精品推荐"}, {"hot", "热销商品"}, {"new", "新品上市"}, {"promote", "促销商品"}};
        for (String[] type : types) {
            if (type[0].equals(call.str("type"))) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement element : call.mState.list("goods")) {
                    JsonObject goods = element.getAsJsonObject();
                    if (goods.has("is_" + type[0]) && goods.get("is_" + type[0]).getAsInt() == 1) {
                        rows.add(goods);
                    }
                }
                return sortedPage(call, rows, type[1]);
            }
        }
        throw new Call.Refused("推荐类型错误");
    }

    /** Goods of one category, sorted and paged, under the category's name. */
    private static JsonObject catGoods(Call call) {
        JsonObject cat = call.mState.find("categories", "cat_id", call.integer("cat_id"));
        if (cat == null) {
            throw new Call.Refused("分类不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : call.mState.list("goods")) {
            if (element.getAsJsonObject().get("cat_id").equals(cat.get("cat_id"))) {
                rows.add(element.getAsJsonObject());
            }
        }
        return sortedPage(call, rows, cat.get("cat_name").getAsString());
    }

    /** Rows by the field sort names (a table prefix such as "g." dropped) and order (asc or desc), paged. */
    private static JsonObject sortedPage(Call call, List<JsonObject> rows, String title) {
        String sort = call.str("sort").substring(call.str("sort").indexOf('.') + 1);
        List<JsonObject> sorted = new ArrayList<>(rows);
        if (!sort.isEmpty()) {
            sorted.sort((a, b) -> Double.compare(a.get(sort).getAsDouble(), b.get(sort).getAsDouble())
                    * ("desc".equalsIgnoreCase(call.str("order")) ? -1 : 1));
        }
        JsonArray list = new JsonArray();
        sorted.forEach(list::add);
        JsonObject answer = Call.paged(list, call.integer("num"), Math.max(call.integer("page"), 1));
        answer.getAsJsonObject("page").addProperty("title", title);
        return answer;
    }

    /** A like of a goods item (type "goods"): its support_num goes up by one. */
    private static JsonObject support(Call call) {
        call.user();
        if (!"goods".equals(call.str("type"))) {
            throw new Call.Refused("参数错误:type");
        }
        JsonObject goods = goods(call, call.integer("id"));
        goods.addProperty("support_num", (goods.has("support_num") ? goods.get("support_num").getAsInt() : 0) + 1);
        return Call.ok("点赞成功");
    }

    private static JsonObject collection(Call call, int userId, JsonObject goods) {
        for (JsonElement element : call.mState.list("collections")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("user_id").getAsInt() == userId && row.get("goods_id").equals(goods.get("goods_id"))) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject addCollection(Call call) {
        JsonObject user = call.user();
        JsonObject goods = goods(call, call.integer("goods_id"));
        if (collection(call, user.get("user_id").getAsInt(), goods) != null) {
            throw new Call.Refused("该商品已经在收藏夹中");
        }
        JsonObject row = new JsonObject();
        row.add("user_id", user.get("user_id"));
        row.add("goods_id", goods.get("goods_id"));
        row.addProperty("add_time", System.currentTimeMillis() / 1000);
        call.mState.list("collections").add(row);
        return Call.ok("收藏成功");
    }

    private static JsonObject deleteCollection(Call call) {
        JsonObject user = call.user();
        JsonObject row = collection(call, user.get("user_id").getAsInt(), goods(call, call.integer("goods_id")));
        if (row == null) {
            throw new Call.Refused("该商品不在收藏夹中");
        }
        call.mState.list("collections").remove(row);
        return Call.ok("已取消收藏");
    }

    /** The goods in the user's favourites, sorted and paged. */
    private static JsonObject collectionList(Call call) {
        JsonObject user = call.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : call.mState.list("collections")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("user_id").equals(user.get("user_id"))) {
                rows.add(call.mState.find("goods", "goods_id", row.get("goods_id").getAsInt()));
            }
        }
        return sortedPage(call, rows, "我的收藏");
    }

    /** The guides (users with a guide_id); with my_follow=1 only those user_id follows. At most num. */
    private static JsonObject guideList(Call call) {
        JsonObject user = call.mState.find("users", "user_id", call.integer("user_id"));
        JsonArray rows = new JsonArray();
        for (JsonElement element : call.mState.list("users")) {
            JsonObject guide = element.getAsJsonObject();
            boolean follows = user != null && call.follows(user, 0, guide.get("user_id").getAsInt());
            if (!guide.get("guide_id").getAsString().isEmpty() && (call.integer("my_follow") != 1 || follows)) {
                JsonObject row = new JsonObject();
                row.add("user_id", guide.get("user_id"));
                row.add("user_name", guide.get("user_name"));
                row.addProperty("is_follow", follows ? 1 : 0);
                rows.add(row);
            }
        }
        return Call.paged(rows, call.integer("num"), 1);
    }

    /**
     * The daily red packet: the user's first try of a day wins a red packet of the day's type (the types in
     * turn, one a day); any later try that day misses (status 128).
     */
    private static JsonObject dailyBonus(Call call) {
        JsonObject user = call.user();
        String today = LocalDate.now().toString();
        for (JsonElement element : call.mState.list("bonus")) {
            JsonObject bonus = element.getAsJsonObject();
            if (bonus.get("user_id").equals(user.get("user_id")) && bonus.has("send_date")
                    && bonus.get("send_date").getAsString().equals(today)) {
                JsonObject answer = Call.ok("今天已经抢过红包了，明天再来吧");
                answer.addProperty("status", 128);
                return answer;
            }
        }
        JsonArray types = call.mState.list("bonus_types");
        JsonObject type = types.get((int) (LocalDate.now().toEpochDay() % types.size())).getAsJsonObject();
        long now = System.currentTimeMillis() / 1000;
        JsonObject bonus = new JsonObject();
        bonus.addProperty("bonus_id", call.mState.nextId("bonus", "bonus_id"));
        bonus.add("bonus_type_id", type.get("type_id"));
        bonus.add("user_id", user.get("user_id"));
        bonus.add("type_name", type.get("type_name"));
        bonus.add("type_money", type.get("type_money"));
        bonus.add("min_goods_amount", type.get("min_goods_amount"));
        bonus.addProperty("used_time", 0);
        bonus.addProperty("order_id", 0);
        bonus.addProperty("use_start_date", now);
        bonus.addProperty("use_end_date", now + type.get("use_days").getAsLong() * 86400);
        bonus.addProperty("is_passed", 0);
        bonus.addProperty("send_date", today);
        call.mState.list("bonus").add(bonus);
        JsonObject head = new JsonObject();
        head.add("bonus", bonus);
        JsonObject answer = Call.ok("恭喜您抢到" + type.get("type_money").getAsInt() + "元红包");
        answer.add("head", head);
        return answer;
    }
}
