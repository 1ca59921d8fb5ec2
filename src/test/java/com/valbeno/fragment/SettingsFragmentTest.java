/*
 * Tests the settings list as the "demo" user. Clicking its rows changes the app's stored settings,
 * starts the address list or the about article, or shows a toast. Logging out must finish both the
 * settings screen and the main screen under it, start LoginActivity and reset the stored user.
 */
package com.valbeno.fragment;

import android.content.Intent;
import android.widget.ListView;

import com.valbeno.AccountTestBase;
import com.valbeno.R;
import com.valbeno.activity.AddressListActivity;
import com.valbeno.activity.ArticleDetailActivity;
import com.valbeno.activity.LoginActivity;
import com.valbeno.activity.MainActivity;
import com.valbeno.activity.SettingsActivity;
import com.valbeno.app.BSApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsFragmentTest extends AccountTestBase {

    @Test
    public void switchesAddressCacheAndAbout() {
        login("demo", "demo123");
        SettingsActivity settings = open(SettingsActivity.class, null);
        ListView list = list(settings);
        // After the clicks, one on 自动登录 and two on 隐私保护, auto login is read as on and privacy
        // protection as off.
        click(list, find(list, "自动登录"));
        click(list, find(list, "隐私保护"));
        click(list, find(list, "隐私保护"));
        assertTrue(BSApplication.getInstance().getSettings().mAutoLogin);
        assertFalse(BSApplication.getInstance().getSettings().mPrivateProtect);

        click(list, find(list, "收货地址"));
        assertEquals(AddressListActivity.class.getName(), next(settings).getComponent().getClassName());
        click(list, find(list, "清空图片缓存"));
        assertEquals("清空图片缓存成功!", ShadowToast.getTextOfLatestToast());
        // The about row opens ArticleDetailActivity with article_id 122.
        click(list, find(list, "关于公司"));
        Intent about = next(settings);
        assertEquals(ArticleDetailActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(122, about.getIntExtra("article_id", 0));
    }

    @Test
    public void logoutReturnsToLoginWithTheModelsCleared() {
        login("demo", "demo123");
        // MainActivity is opened first so the test can show that logout finishes it too and starts
        // LoginActivity from it.
        MainActivity main = open(MainActivity.class, null);
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(list(settings), find(list(settings), "退出登录"));
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        // A user_id of 0 shows that the user info held by the application was reset.
        assertEquals(0, BSApplication.getInstance().getUserInfo().user_id);
    }
}
