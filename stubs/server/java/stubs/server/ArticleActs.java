/*
 * Part of the stand-in shop server (see ShopServer): the acts of the article screens: one article with its
 * linked goods, the forum's topics (all or followed) and posting an article or topic.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class ArticleActs {

    static void register(Map<String, ShopServer.Act> acts) {
        acts.put("article/info", ArticleActs::info);
        acts.put("article/forum_list", ArticleActs::forumList);
        acts.put("article/add", ArticleActs::add);
    }

    /**
     * One article, counted as viewed once more, with its category's name, its author's email, whether the user
     * follows it (otype 1) and the goods linked to it (article_goods).
     */
    private static JsonObject info(Call call) {
        JsonObject user = call.user();
        JsonObject article = call.mState.find("articles", "article_id", call.integer("article_id"));
        if (article == null) {
            throw new Call.Refused("文章不存在");
        }
        article.addProperty("view_num", article.get("view_num").getAsInt() + 1);
        JsonObject info = StartActs.withCatName(call, article);
        JsonObject author = call.mState.find("users", "user_id", article.get("author").getAsString());
        info.addProperty("author_email", author == null ? "" : author.get("email").getAsString());
        info.addProperty("is_follow", call.follows(user, 1, article.get("article_id").getAsInt()) ? 1 : 0);
        JsonArray goods = new JsonArray();
        for (JsonElement element : call.mState.list("article_goods")) {
            if (element.getAsJsonObject().get("article_id").equals(article.get("article_id"))) {
                goods.add(call.mState.find("goods", "goods_id", element.getAsJsonObject().get("goods_id").getAsInt()));
            }
        }
        JsonObject answer = Call.ok("");
        answer.add("info", info);
        answer.add("linked_goods", goods);
        return answer;
    }

    /** The topics of the forum (category 24 and those under it), or only those the user follows; newest first. */
    private static JsonObject forumList(Call call) {
        JsonObject user = call.user();
        JsonArray rows = new JsonArray();
        for (JsonElement element : call.mState.list("articles")) {
            JsonObject article = element.getAsJsonObject();
            JsonObject cat = call.mState.find("article_cats", "cat_id", article.get("cat_id").getAsInt());
            if ((cat.get("cat_id").getAsInt() == 24 || cat.get("parent_id").getAsInt() == 24)
                    && (call.integer("my_follow") != 1 || call.follows(user, 1, article.get("article_id").getAsInt()))) {
                rows.add(StartActs.withCatName(call, article));
            }
        }
        return Call.paged(StartActs.newestFirst(rows), call.integer("num"), Math.max(call.integer("page"), 1));
    }

    /** Posts a new article (article_id 0) by the user into cat_id, or changes the title and content of the user's own. */
    private static JsonObject add(Call call) {
        JsonObject user = call.user();
        String title = call.str("title").trim();
        String content = call.str("content").trim();
        if (title.isEmpty()) {
            throw new Call.Refused("标题不能为空");
        }
        if (content.isEmpty()) {
            throw new Call.Refused("内容不能为空");
        }
        if (call.mState.find("article_cats", "cat_id", call.integer("cat_id")) == null) {
            throw new Call.Refused("分类不存在");
        }
        JsonObject article;
        if (call.integer("article_id") == 0) {
            article = new JsonObject();
            article.addProperty("article_id", call.mState.nextId("articles", "article_id"));
            article.addProperty("author", user.get("user_id").getAsString());
            article.addProperty("keywords", "");
            article.addProperty("is_zixun", call.integer("cat_id") == 24 ? 0 : 1);
            article.addProperty("view_num", 0);
            article.addProperty("is_share_point", 0);
            article.addProperty("imgvideo", "0");
            article.addProperty("file_url", "");
            article.addProperty("add_time", System.currentTimeMillis());
            call.mState.list("articles").add(article);
        } else {
            article = call.mState.find("articles", "article_id", call.integer("article_id"));
            if (article == null || !article.get("author").getAsString().equals(user.get("user_id").getAsString())) {
                throw new Call.Refused("文章不存在");
            }
        }
        article.addProperty("cat_id", call.integer("cat_id"));
        article.addProperty("title", title);
        article.addProperty("description", content);
        article.addProperty("content", content);
        return Call.ok("发布成功");
    }
}
