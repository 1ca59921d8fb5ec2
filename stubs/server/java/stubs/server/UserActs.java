/*
 * Part of the stand-in shop server (see ShopServer): the acts of app "user".
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.valbeno.api.Constants;

import java.util.Map;

class UserActs {

    static void register(Map<String, ShopServer.Act> acts) {
        acts.put("user/salt", UserActs::salt);
        acts.put("user/login", UserActs::login);
        acts.put("user/point", UserActs::point);
    }

    private static JsonObject salt(Call call) {
        String name = call.str("user_name");
        if (!call.str("auth_hash").equalsIgnoreCase(Call.md5(name + Constants.KEY + Constants.TIME_STAMP))) {
            throw new Call.Refused("非法请求");
        }
        JsonObject user = call.mState.find("users", "user_name", name);
        if (user == null) {
            throw new Call.Refused("用户名或密码错误");
        }
        JsonObject answer = Call.ok("");
        answer.add("salt", user.get("ec_salt"));
        return answer;
    }

    private static JsonObject login(Call call) {
        if (!call.str("aid_type").isEmpty()) {
            return AccountActs.thirdPartyLogin(call);
        }
        String name = call.str("user_name");
        JsonObject user = call.mState.find("users", "user_name", name);
        if (user == null || !call.str("login_hash").equalsIgnoreCase(Call.md5(name
                + Call.md5(user.get("password").getAsString() + user.get("ec_salt").getAsString())
                + Constants.KEY + Constants.TIME_STAMP))) {
            throw new Call.Refused("用户名或密码错误");
        }
        JsonObject answer = Call.ok("登录成功");
        answer.add("user_info", user.deepCopy());
        return answer;
    }

    private static JsonObject point(Call call) {
        JsonObject answer = Call.ok("");
        answer.add("count", call.user().get("pay_points"));
        return answer;
    }
}
