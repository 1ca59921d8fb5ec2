/*
 * Drives the login screen against the test server. typeAndLogin fills the two fields and presses
 * the button. Each test then waits for the asynchronous answer: either the screen finishes and
 * starts the main screen, or a toast shows the server's refusal.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valbeno.R;
import com.valbeno.ServerTest;
import com.valbeno.app.BSApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.tabak.fragmentswitcher.FragmentSwitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {

    /**
     * Builds a new login screen on each call through setup, so its fields exist before text is
     * typed into them. The click only sends the request; the answer arrives later.
     */
    private LoginActivity typeAndLogin(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void loginOpensTheMainScreenWithItsHomeTabFilled() {
        LoginActivity login = typeAndLogin("demo", "demo123");
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, BSApplication.getInstance().getUserId());

        // Built from the very intent the login screen started, so whatever extras it carries reach
        // the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(5, ((FragmentSwitcher) main.findViewById(R.id.content_layout)).getAdapter().getCount());
        // Waits on both conditions because the call is logged before its answer's rows are drawn;
        // checking the call alone could see an empty list.
        waitFor(() -> mServer.mState.calls.contains("article/list") && homeRows(main) > 0);
        assertTrue(mServer.mState.calls.contains("ad/info"));
    }

    /**
     * Counts only the data rows of the first added fragment's list. For example, 12 items with one
     * header and one footer give 10.
     */
    private static int homeRows(MainActivity main) {
        ListView list = ((PullToRefreshListView) main.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(android.R.id.list)).getRefreshableView();
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = typeAndLogin("demo", "nope");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }
}
