/*
 * Part of the stand-in shop server (see ShopServer): the account's acts: register (check, register), QQ and
 * WeChat login (from UserActs' user/login), profile and avatar, messages, points log and withdrawal, red packets.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valbeno.api.Constants;

import java.util.Map;

class AccountActs {

    static void register(Map<String, ShopServer.Act> acts) {
        acts.put("user/check", AccountActs::check);
        acts.put("user/register", AccountActs::register);
        acts.put("user/update_user", AccountActs::updateUser);
        acts.put("user/upload_face", AccountActs::uploadFace);
        acts.put("message/list", AccountActs::messageList);
        acts.put("message/to_read", AccountActs::toRead);
        acts.put("user/point_log", AccountActs::pointLog);
        acts.put("user/ext_point_apply", AccountActs::extPointApply);
        acts.put("user/bonus_list", AccountActs::bonusList);
    }

    /** Whether the name, e-mail and phone are free to register. */
    private static JsonObject check(Call call) {
        String name = call.str("user_name").trim();
        if (name.isEmpty()) {
            throw new Call.Refused("请输入用户名");
        }
        if (call.mState.find("users", "user_name", name) != null) {
            throw new Call.Refused("用户名已存在");
        }
        if (!call.str("email").isEmpty() && call.mState.find("users", "email", call.str("email")) != null) {
            throw new Call.Refused("邮箱已被注册");
        }
        return Call.ok("可以注册");
    }

    /** A new user; password is the MD5 of the typed one, as the password login expects. */
    private static JsonObject register(Call call) {
        String sign = Call.md5(call.str("email") + call.str("mobile_phone") + call.str("msn") + call.str("passwd_answer")
                + call.str("passwd_question") + call.str("password") + call.str("sex") + call.str("user_name")
                + Constants.KEY + Constants.TIME_STAMP);
        if (!sign.equalsIgnoreCase(call.str("sign"))) {
            throw new Call.Refused("非法请求");
        }
        check(call);
        JsonObject user = newUser(call, call.str("user_name").trim(), call.str("password"));
        for (String field : new String[] {"email", "mobile_phone", "msn", "passwd_question", "passwd_answer"}) {
            user.addProperty(field, call.str(field));
        }
        user.addProperty("sex", call.integer("sex"));
        JsonObject answer = Call.ok("注册成功");
        answer.add("user_info", user.deepCopy());
        return answer;
    }

    private static JsonObject newUser(Call call, String name, String password) {
        int id = call.mState.nextId("users", "user_id");
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty("user_name", name);
        user.addProperty("password", password);
        user.addProperty("ec_salt", String.valueOf(5000 + id));
        for (String field : new String[] {"email", "mobile_phone", "msn", "guide_id", "address"}) {
            user.addProperty(field, "");
        }
        user.addProperty("sex", 0);
        user.addProperty("address_id", 0);
        user.addProperty("pay_points", 0);
        call.mState.list("users").add(user);
        return user;
    }

    /**
     * user/login with aid_type ("qq", "wx"): signed with the account's openid (user_id), name, sex and portrait;
     * the first login makes the user.
     */
    static JsonObject thirdPartyLogin(Call call) {
        String aidType = call.str("aid_type");
        String openid = call.str("user_id");
        String sign = Call.md5(aidType + call.str("portrait") + call.str("sex") + openid + call.str("user_name")
                + Constants.KEY + Constants.TIME_STAMP);
        if (!sign.equalsIgnoreCase(call.str("sign")) || openid.isEmpty()) {
            throw new Call.Refused("非法请求");
        }
        JsonObject user = null;
        for (JsonElement element : call.mState.list("users")) {
            JsonObject row = element.getAsJsonObject();
            if (row.has("aid") && row.get("aid_type").getAsString().equals(aidType) && row.get("aid").getAsString().equals(openid)) {
                user = row;
            }
        }
        if (user == null) {
            user = newUser(call, call.str("user_name"), Call.md5(aidType + openid + System.nanoTime()));
            user.addProperty("aid_type", aidType);
            user.addProperty("aid", openid);
            user.addProperty("sex", call.integer("sex"));
            user.addProperty("portrait", call.str("portrait"));
        }
        JsonObject answer = Call.ok("登录成功");
        answer.add("user_info", user.deepCopy());
        return answer;
    }

    private static JsonObject updateUser(Call call) {
        JsonObject user = call.user();
        user.addProperty("email", call.str("email"));
        user.addProperty("mobile_phone", call.str("mobile_phone"));
        user.addProperty("sex", call.integer("sex"));
        user.addProperty("msn", call.str("msn"));
        JsonObject answer = Call.ok("修改成功");
        answer.add("user_info", user.deepCopy());
        return answer;
    }

    /** Keeps the uploaded avatar, served at the user's thumbnail path. */
    private static JsonObject uploadFace(Call call) {
        JsonObject user = call.user();
        byte[] face = call.file("up_file");
        if (face == null || face.length == 0) {
            throw new Call.Refused("请选择头像");
        }
        call.mState.files.put(String.format(Constants.THUM_URL_FORMAT, user.get("user_id").getAsInt())
                .substring(Constants.HOST.length()), face);
        return Call.ok("头像已上传");
    }

    /** The user's rows of list name, newest first by the time field. */
    private static JsonArray usersRows(Call call, JsonObject user, String name, String time) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement element : call.mState.list(name)) {
            if (element.getAsJsonObject().get("user_id").equals(user.get("user_id"))) {
                rows.add(element.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> Long.compare(b.get(time).getAsLong(), a.get(time).getAsLong()));
        JsonArray result = new JsonArray();
        rows.forEach(result::add);
        return result;
    }

    /** is_read: 0 unread, 1 read, 2 all. */
    private static JsonObject messageList(Call call) {
        JsonArray rows = new JsonArray();
        for (JsonElement message : usersRows(call, call.user(), "messages", "add_time")) {
            if (call.integer("is_read") == 2 || message.getAsJsonObject().get("is_read").getAsInt() == call.integer("is_read")) {
                rows.add(message);
            }
        }
        return Call.paged(rows, call.integer("num"), Math.max(call.integer("page"), 1));
    }

    private static JsonObject toRead(Call call) {
        JsonObject user = call.user();
        JsonObject message = call.mState.find("messages", "message_id", call.integer("message_id"));
        if (message == null || !message.get("user_id").equals(user.get("user_id"))) {
            throw new Call.Refused("消息不存在");
        }
        message.addProperty("is_read", 1);
        return Call.ok("");
    }

    private static JsonObject pointLog(Call call) {
        return Call.paged(usersRows(call, call.user(), "point_log", "change_time"), call.integer("num"),
                Math.max(call.integer("page"), 1));
    }

    /** A guide's withdrawal of points: taken from the balance at once and logged; the request waits in point_applies. */
    private static JsonObject extPointApply(Call call) {
        JsonObject user = call.user();
        int point = call.integer("point");
        if (user.get("guide_id").getAsString().isEmpty()) {
            throw new Call.Refused("只有导购可以提现");
        }
        if (point <= 0) {
            throw new Call.Refused("请输入提现积分");
        }
        if (point > user.get("pay_points").getAsInt()) {
            throw new Call.Refused("积分不足");
        }
        long now = changePoints(call, user, -point, "积分提现");
        JsonObject apply = new JsonObject();
        apply.add("user_id", user.get("user_id"));
        apply.addProperty("point", point);
        apply.addProperty("note", call.str("note"));
        apply.addProperty("add_time", now);
        call.mState.list("point_applies").add(apply);
        return Call.ok("提现申请已提交");
    }

    /** Adds points (less when negative) to the user's balance and logs the change; answers its time. */
    static long changePoints(Call call, JsonObject user, int points, String desc) {
        user.addProperty("pay_points", user.get("pay_points").getAsInt() + points);
        long now = System.currentTimeMillis() / 1000;
        JsonObject log = new JsonObject();
        log.addProperty("log_id", call.mState.nextId("point_log", "log_id"));
        log.add("user_id", user.get("user_id"));
        log.addProperty("pay_points", points);
        log.addProperty("change_time", now);
        log.addProperty("change_desc", desc);
        call.mState.list("point_log").add(log);
        return now;
    }

    /** The user's red packets, with the number of those still usable (unused, not past their end date). */
    private static JsonObject bonusList(Call call) {
        JsonArray rows = usersRows(call, call.user(), "bonus", "use_end_date");
        long now = System.currentTimeMillis() / 1000;
        int canUse = 0;
        for (JsonElement element : rows) {
            JsonObject bonus = element.getAsJsonObject();
            canUse += bonus.get("used_time").getAsLong() == 0 && bonus.get("use_end_date").getAsLong() >= now ? 1 : 0;
        }
        JsonObject answer = Call.paged(rows, call.integer("num"), Math.max(call.integer("page"), 1));
        answer.getAsJsonObject("page").addProperty("can_use_num", String.valueOf(canUse));
        return answer;
    }
}
