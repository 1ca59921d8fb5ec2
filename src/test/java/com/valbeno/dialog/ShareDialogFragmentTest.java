/*
 * Shares one article through the share dialog to WeChat friends, WeChat Moments and QQ, first with
 * no accounts set and then with both set. WeChatStandIn and Tencent record each share in static
 * lists, so the test clears them first, and the @After method resets both accounts for later
 * tests. With no accounts, the WeChat shares are still recorded but the latest toast says WeChat
 * is not installed. With accounts set, a WeChat share sets ConstUtil.wxShareState without a new
 * toast, and the QQ share ends in an onComplete log line under the "login" tag.
 */
package com.valbeno.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.tauth.Tencent;
import com.valbeno.R;
import com.valbeno.ReadingTest;
import com.valbeno.activity.ArticleDetailActivity;
import com.valbeno.fragment.ArticleDetailFragment;
import com.valbeno.wxapi.ConstUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import standin.wechat.WeChatStandIn;

import static org.junit.Assert.assertEquals;

public class ShareDialogFragmentTest extends ReadingTest {

    @Test
    public void anArticleIsSharedToWeChatFriendsAndMomentsAndToQq() {
        WeChatStandIn.shares.clear();
        Tencent.qqShares.clear();
        login("demo", "demo123");
        ArticleDetailActivity screen = open(ArticleDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ArticleDetailActivity.class).putExtra("article_id", 1).putExtra("article_title", "新品上市"));
        ArticleDetailFragment detail = fragment(screen, ArticleDetailFragment.class, 0);
        waitFor(() -> rows(detail) > 0);
        detail.getView().findViewById(R.id.button1).performClick();
        // The dialog is added by a transaction, so it must be flushed before the "share" tag can
        // be found.
        screen.getSupportFragmentManager().executePendingTransactions();
        View dialog = ((ShareDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("share")).getView();

        dialog.findViewById(R.id.common_share_ll_wechat_friends).performClick();
        dialog.findViewById(R.id.common_share_ll_wechat_circle).performClick();
        waitFor(() -> WeChatStandIn.shares.size() == 2);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // Two distinct scene values show that friends and Moments went to different destinations,
        // while title, description, id and image match.
        Set<Integer> scenes = new HashSet<>();
        for (WeChatStandIn.Share share : WeChatStandIn.shares) {
            assertEquals("新品上市/本周新品/1/http://www.shop.example/data/article/1.png",
                    share.title + "/" + share.description + "/" + share.articleId + "/" + share.imageUrl);
            scenes.add(share.scene);
        }
        assertEquals(2, scenes.size());

        dialog.findViewById(R.id.common_share_ll_qq_friend).performClick();
        waitFor(() -> Tencent.qqShares.size() == 1);
        Bundle qq = Tencent.qqShares.get(0);
        assertEquals("新品上市/本周新品/http://www.shop.example/mart.php?id=1/示例商城", qq.getString("title") + "/"
                + qq.getString("summary") + "/" + qq.getString("targetUrl") + "/" + qq.getString("appName"));

        // with the apps installed the shares go through
        WeChatStandIn.setAccount("wx-openid", "小示", 2, "");
        Tencent.setAccount("qq-openid", "小示", "女", "");
        // The saved toast count lets the test show that the installed case adds no toast.
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.common_share_ll_wechat_friends).performClick();
        waitFor(() -> WeChatStandIn.shares.size() == 3);
        assertEquals(1, ConstUtil.wxShareState);
        assertEquals(toasts, ShadowToast.shownToastCount());
        dialog.findViewById(R.id.common_share_ll_qq_friend).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("login").stream().anyMatch(log -> log.msg.startsWith("onComplete")));
    }

    @After
    public void noAccounts() {
        // The accounts are static, so they are cleared here, pass or fail.
        WeChatStandIn.setAccount(null, null, 0, null);
        Tencent.setAccount(null, null, null, null);
    }
}
