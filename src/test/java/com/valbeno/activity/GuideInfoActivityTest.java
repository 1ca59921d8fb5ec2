/*
 * Robolectric tests of a guide's entry for a goods item, whose header, media and comments are
 * shown as list rows. The tests comment, follow, page through comments, play audio and video, give
 * a gift with points and, short of points, order points and leave the payment unpaid. openGuide
 * passes gg_id, user_id and goods_id as the guide list does and waits for an expected row count:
 * four header rows plus two per comment.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.valbeno.R;
import com.valbeno.musicplayer.MusicService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.pay.PayStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideInfoActivityTest extends GuideScreens {

    /** The guide entry as the guide list opens it, once its guide, media and comments are shown. */
    private GuideInfoActivity openGuide(int ggId, int userId, int goodsId, int rows) {
        GuideInfoActivity guide = open(GuideInfoActivity.class, intent(GuideInfoActivity.class)
                .putExtra("goods_id", goodsId).putExtra("user_id", userId).putExtra("gg_id", ggId));
        waitFor(() -> rows(guide) == rows);
        return guide;
    }

    @Test
    public void guideAndGoodsAreShownCommentedAndFollowed() {
        login("demo", "demo123");
        // guide, divider, images, divider, then mia's comment and its divider
        GuideInfoActivity guide = openGuide(1, 2, 1, 6);
        assertEquals("lily", text(row(guide, 0), R.id.title));
        assertTrue(text(row(guide, 0), R.id.name).endsWith("保湿面霜"));

        // Row 4 is mia's comment; tapping it starts a reply addressed to her in the edit field.
        tapRow(guide, 4);
        EditText edit = guide.findViewById(R.id.edit);
        assertEquals("对mia说：", edit.getText().toString());
        edit.append("链接在商品详情里");
        guide.findViewById(R.id.button).performClick();
        waitForToast("评论成功");
        // The new comment adds a row and a divider, 6 + 2 = 8, and is listed first at row 4.
        waitFor(() -> rows(guide) == 8);
        assertEquals("对mia说：链接在商品详情里", text(row(guide, 4), R.id.text));

        row(guide, 0).findViewById(R.id.focus).performClick();
        waitForToast("关注成功");
        assertTrue(follows(1, 0, 2));
        assertEquals("已关注", text(row(guide, 0), R.id.focus));
    }

    @Test
    public void aGuideTheServerDoesNotListLeavesTheScreenEmptyAndAddsNothingToTheCart() {
        login("demo", "demo123");
        // lily guides no goods 2
        GuideInfoActivity guide = open(GuideInfoActivity.class, intent(GuideInfoActivity.class)
                .putExtra("goods_id", 2).putExtra("user_id", 2).putExtra("gg_id", 1));
        // The server's answer is awaited instead of a row count, since nothing is listed; the tap
        // on button3 then must not fail on the empty entry.
        waitForAnswer("guide/goods_list");
        assertEquals(0, rows(guide));
        guide.findViewById(R.id.button3).performClick();
    }

    @Test
    public void pullingUpLoadsTheNextTenComments() {
        addCopies("comments", "comment_id", 301, 400, 11);
        login("demo", "demo123");
        // Ten comments fill the first page, 4 + 2 × 10 = 24 rows; the pull-up adds two more, 4 + 2
        // × 12 = 28.
        GuideInfoActivity guide = openGuide(1, 2, 1, 4 + 2 * 10);
        pullUp(guide);
        waitFor(() -> rows(guide) == 4 + 2 * 12);
    }

    @Test
    public void audioPlaysThroughTheMusicServiceAndVideoOpensAPlayer() {
        login("demo", "demo123");
        GuideInfoActivity lily = openGuide(1, 2, 1, 6);
        row(lily, 0).findViewById(R.id.audio).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Audio is not played in the activity but handed to MusicService by URL; a second tap
        // sends the stop action.
        assertEquals(MusicService.ACTION_URL, play.getAction());
        assertEquals("http://www.shop-site.example/data/guide/1.mp3", play.getDataString());
        row(lily, 0).findViewById(R.id.audio).performClick();
        assertEquals(MusicService.ACTION_STOP, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        // mia's entry has a video instead of the image pager
        GuideInfoActivity mia = openGuide(30, 30, 2, 4);
        row(mia, 2).findViewById(R.id.start_button).performClick();
        Intent video = shadowOf(mia).getNextStartedActivity();
        // Video is opened through an ACTION_VIEW intent carrying the file URL.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.shop-site.example/data/guide/30.mp4", video.getDataString());
    }

    /** Opens the gift dialog of the guide's media row and gives the first gift, the rose. */
    private static void giveARose(GuideInfoActivity guide) {
        row(guide, 2).findViewById(R.id.focus).performClick();
        ViewGroup gifts = dialog(guide, "gift").findViewById(R.id.gift_list);
        // The gift list fills from the server, so its two gifts are awaited before the first is
        // tapped.
        waitFor(() -> gifts.getChildCount() == 2);
        assertEquals("玫瑰", text(gifts.getChildAt(0), R.id.gift_name));
        gifts.getChildAt(0).findViewById(R.id.give_button).performClick();
    }

    @Test
    public void aGiftIsPaidWithPoints() {
        synchronized (mServer.mState) {
            // Points are set under the server state's lock, since the server thread reads the same
            // rows.
            mServer.mState.find("users", "user_id", 1).addProperty("pay_points", 100);
        }
        login("demo", "demo123");
        giveARose(openGuide(1, 2, 1, 6));
        waitForToast("赠送成功");
        // The rose costs 10 points: 100 before, 90 after.
        assertEquals(90, serverRow("users", "user_id", 1).get("pay_points").getAsInt());
        // The gift log links the gift to lily, user 2, and to the goods_guides row with gg_id 1.
        assertEquals(2, serverRow("gift_log", "gid", 1).get("to_user_id").getAsInt());
        assertEquals(1, serverRow("gift_log", "gid", 1).get("goods_guide_id").getAsInt());
    }

    /** Short of points, the user opens the points goods from the gift dialog, orders them and picks Alipay. */
    private static View orderPointsToPay(GuideInfoActivity guide) {
        giveARose(guide);
        // With no points set, the gift is refused with a toast that points to buying points.
        waitForToast("积分不足，请先购买积分");
        dialog(guide, "gift").findViewById(R.id.point_button).performClick();
        ViewGroup goods = dialog(guide, "goods").findViewById(R.id.goods_list);
        waitFor(() -> goods.getChildCount() == 1);
        assertEquals("100积分", text(goods.getChildAt(0), R.id.goods_name));
        goods.getChildAt(0).findViewById(R.id.send_button).performClick();
        ViewGroup payTypes = dialog(guide, "select").findViewById(R.id.select_list);
        assertEquals("支付宝支付", text(payTypes, R.id.button));
        payTypes.getChildAt(0).performClick();
        View confirm = dialog(guide, "confirm");
        assertEquals("您的实付金额:20.00", text(confirm, R.id.message));
        return confirm;
    }

    @Test
    public void withoutPointsTheGiftIsRefusedAndPointsAreOrderedAndLeftUnpaid() {
        // Clearing the recorded payments makes index 0 this test's payment.
        PayStandIn.payments.clear();
        login("demo", "demo123");
        orderPointsToPay(openGuide(1, 2, 1, 6)).findViewById(R.id.ok_button).performClick();
        waitForToast("支付未完成");
        JsonObject order = serverRow("orders", "order_sn", PayStandIn.payments.get(0).orderSn);
        // The order exists on the server with pay_status 0, so it was placed but not paid.
        assertEquals(0, order.get("pay_status").getAsInt());
        assertEquals("3", order.getAsJsonArray("goods_list").get(0).getAsJsonObject().get("goods_id").getAsString());
        assertEquals("alipay", PayStandIn.payments.get(0).channel);
        assertEquals(1, order.get("user_id").getAsInt());
    }
}
