/*
 * Tests registration opened from the login screen. register fills every field and sends the form.
 * The tests check the server's check-then-register calls, the stored fields and session, and that
 * the login screen finishes, or that a taken name stops at the check.
 */
package com.valbeno.activity;

import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valbeno.AccountTestBase;
import com.valbeno.R;
import com.valbeno.app.BSApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RegisterActivityTest extends AccountTestBase {

    /**
     * Kept so that a test can wait for the login screen that started the form to finish.
     */
    private LoginActivity mLogin;

    /** Opens the form from the login screen, fills it and sends it. */
    private RegisterActivity register(String name) {
        mLogin = open(LoginActivity.class, null);
        mLogin.findViewById(R.id.register_button).performClick();
        // Opened with the intent the login screen started, as the app would open it.
        RegisterActivity register = open(RegisterActivity.class, next(mLogin));
        ((EditText) register.findViewById(R.id.user_name)).setText(name);
        ((EditText) register.findViewById(R.id.email)).setText(name + "@mail.example");
        ((EditText) register.findViewById(R.id.mobile_phone)).setText("13700000000");
        // The female choice and spinner position 2 come back on the server as sex 2 and
        // passwd_question motto.
        register.findViewById(R.id.female_button).performClick();
        ((EditText) register.findViewById(R.id.password)).setText("secret1");
        ((Spinner) register.findViewById(R.id.passwd_question)).setSelection(2);
        ((EditText) register.findViewById(R.id.passwd_answer)).setText("知足常乐");
        register.findViewById(R.id.register_button).performClick();
        return register;
    }

    @Test
    public void registeringStoresTheUserAndClosesTheLoginScreen() {
        RegisterActivity register = register("rose");
        waitFor(mLogin::isFinishing);
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
        assertEquals("rose", BSApplication.getInstance().getUserInfo().user_name);
        // Exactly two calls, in this order: the name check, then the registration.
        assertEquals("[user/check, user/register]", mServer.mState.calls.toString());
        JsonObject user = mServer.mState.find("users", "user_name", "rose");
        assertEquals(2, user.get("sex").getAsInt());
        assertEquals("motto", user.get("passwd_question").getAsString());
        assertEquals("rose@mail.example", user.get("email").getAsString());
        // the new account logs in with its password
        assertEquals(0, login("rose", "secret1").status);
    }

    @Test
    public void aTakenNameIsRefusedWithTheServersMessage() {
        // demo is already a seeded user, so the check answers with the server's message and
        // user/register is never called.
        RegisterActivity register = register("demo");
        waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertFalse(mServer.mState.calls.contains("user/register"));
    }
}
