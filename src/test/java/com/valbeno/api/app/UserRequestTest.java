/*
 * Calls UserRequest directly against the test server. A correct login stores the user and lets a
 * later points request succeed. A wrong password returns the server's refusal message, and a
 * points request without login is refused with a prompt to sign in first.
 */
package com.valbeno.api.app;

import com.common.library.utils.GsonUtils;
import com.valbeno.ServerTest;
import com.valbeno.api.app.response.PointResponse;
import com.valbeno.api.app.response.UserLoginResponse;
import com.valbeno.app.BSApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class UserRequestTest extends ServerTest {

    private final UserRequest mRequest = new UserRequest();

    @Test
    public void loginWithTheRightPasswordSignsLaterRequests() {
        UserLoginResponse response = login("demo", "demo123");
        assertEquals(0, response.status);
        assertEquals("demo", BSApplication.getInstance().getUserInfo().user_name);

        // await() yields the raw JSON text of the response, which is then parsed into
        // PointResponse.
        Body point = new Body();
        mRequest.userPoint(point);
        assertEquals(0, GsonUtils.fromJson(point.await(), PointResponse.class).status);
    }

    @Test
    public void wrongPasswordGetsTheServersRefusal() {
        UserLoginResponse response = login("demo", "wrong");
        // Any nonzero status counts as a refusal.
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
