/*
 * Part of the stand-in shop server (see ShopServer): one call to app.php, with its parameters, the checks of
 * the app's hashes (formulas as in AppRequest, KEY and t from Constants) and the answers' common shapes.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.valbeno.api.Constants;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class Call {

    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    final ShopState mState;
    final Params mParams;
    final HttpExchange mExchange;

    Call(ShopState state, Params params, HttpExchange exchange) {
        mState = state;
        mParams = params;
        mExchange = exchange;
    }

    String str(String name) {
        String value = mParams.first(name);
        return value == null ? "" : value;
    }

    int integer(String name) {
        String value = str(name);
        try {
            return value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Refused("参数错误:" + name);
        }
    }

    byte[] file(String name) {
        return mParams.files.get(name);
    }

    /** The user that user_id and user_hash (or the query's, for a getUrl post) name, else refused. */
    JsonObject user() {
        JsonObject user = mState.find("users", "user_id", integer("user_id"));
        if (user == null || !str("user_hash").equalsIgnoreCase(
                md5(user.get("user_id").getAsString() + user.get("password").getAsString() + Constants.KEY + Constants.TIME_STAMP))) {
            throw new Refused("请先登录");
        }
        return user;
    }

    /** Whether user follows to_id of the kind otype (0 a guide, 1 a topic, 2 an article category, 3 a gallery). */
    boolean follows(JsonObject user, int otype, int toId) {
        for (com.google.gson.JsonElement element : mState.list("follows")) {
            JsonObject follow = element.getAsJsonObject();
            if (follow.get("user_id").getAsInt() == user.get("user_id").getAsInt()
                    && follow.get("otype").getAsInt() == otype && follow.get("to_id").getAsInt() == toId) {
                return true;
            }
        }
        return false;
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject ok(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject refusal(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("message", message);
        return answer;
    }

    /** Page number `page` (from 1) of rows, num a page, with the page object the app reads back. */
    static JsonObject paged(JsonArray rows, int num, int page) {
        JsonObject answer = ok("");
        JsonArray list = new JsonArray();
        int from = Math.max(page - 1, 0) * num;
        for (int i = from; i < rows.size() && (num <= 0 || i < from + num); i++) {
            list.add(rows.get(i));
        }
        answer.add("list", list);
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("page", page);
        pageInfo.addProperty("num", num);
        answer.add("page", pageInfo);
        return answer;
    }
}
