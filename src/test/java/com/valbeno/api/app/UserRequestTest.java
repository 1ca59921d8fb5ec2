package com.valbeno.api.app;

import com.common.library.utils.GsonUtils;
import com.valbeno.ServerTest;
import com.valbeno.api.app.response.PointResponse;
import com.valbeno.api.app.response.SaltResponse;
import com.valbeno.api.app.response.UserLoginResponse;
import com.valbeno.app.BSApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class UserRequestTest extends ServerTest {

    private final UserRequest mRequest = new UserRequest();

    private UserLoginResponse login(String name, String password) {
        Body salt = new Body();
        mRequest.userSalt(name, salt);
        BSApplication.getInstance().putSalt(GsonUtils.fromJson(salt.await(), SaltResponse.class).salt);
        Body login = new Body();
        mRequest.userLogin(name, password, login);
        return GsonUtils.fromJson(login.await(), UserLoginResponse.class);
    }

    @Test
    public void loginWithTheRightPasswordSignsLaterRequests() {
        UserLoginResponse response = login("demo", "demo123");
        assertEquals(0, response.status);
        BSApplication.getInstance().putUserInfo(response.user_info);
        assertEquals("demo", BSApplication.getInstance().getUserInfo().user_name);

        Body point = new Body();
        mRequest.userPoint(point);
        assertEquals(0, GsonUtils.fromJson(point.await(), PointResponse.class).status);
    }

    @Test
    public void wrongPasswordGetsTheServersRefusal() {
        UserLoginResponse response = login("demo", "wrong");
        assertNotEquals(0, response.status);
        assertEquals("用户名或密码错误", response.message);
    }

    @Test
    public void unsignedRequestIsRefused() {
        Body point = new Body();
        mRequest.userPoint(point);
        assertEquals("请先登录", GsonUtils.fromJson(point.await(), PointResponse.class).message);
    }
}
