/*
 * Tests the home tab: its ad pager, the promotion countdown, pinned articles and the daily red
 * packet tile. openHome builds MainActivity and waits for the home list. tile reads children of
 * row 1, which holds both the countdown and the tiles, and shown waits until the fragment tagged
 * "bonus" is of the wanted dialog type. dailyBonuses counts user 1's bonus rows that carry a
 * send_date, so the tests can check that only one packet is won per day.
 */
package com.valbeno.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valbeno.MallTest;
import com.valbeno.R;
import com.valbeno.activity.GoodsInfoActivity;
import com.valbeno.activity.MainActivity;
import com.valbeno.api.app.model.Ad;
import com.valbeno.dialog.BonusDialogFragment;
import com.valbeno.dialog.BonusFailDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends MallTest {

    /**
     * Set by openHome; each test calls it before using the helpers below.
     */
    private MainActivity mMain;
    private ListView mList;

    private void openHome() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mList = list(fragment(mMain, HomeFragment.class));
        waitFor(() -> rows(mList) > 0);
    }

    private View tile(int index) {
        // Index 1 is the red packet tile and index 2 the promotion tile, as the tests use them.
        return ((ViewGroup) row(mList, 1)).getChildAt(index);
    }

    private <T> T shown(Class<T> type) {
        // Either dialog type may sit under the "bonus" tag, so the wait checks the type, not only
        // presence.
        waitFor(() -> type.isInstance(mMain.getSupportFragmentManager().findFragmentByTag("bonus")));
        return type.cast(mMain.getSupportFragmentManager().findFragmentByTag("bonus"));
    }

    private static void close(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        // Idling the main looper lets the dismiss finish, so the next shown() does not find the
        // old dialog.
        ShadowLooper.idleMainLooper();
    }

    /** The red packets user 1 won by the daily try. */
    private int dailyBonuses() {
        int count = 0;
        for (JsonElement bonus : mServer.mState.list("bonus")) {
            // A row counts only if it has send_date and belongs to user 1; two won packets would
            // give 2 and fail the checks.
            count += bonus.getAsJsonObject().has("send_date") && bonus.getAsJsonObject().get("user_id").getAsInt() == 1 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void homeShowsAdsCountdownPinnedArticlesWinsTheDailyRedPacketAndOpensAnAd() {
        // Ad 1's link is changed before the screen loads; tapping it is then expected to start
        // nothing, while ad 2 opens goods 1.
        mServer.mState.find("ads", "ad_id", 1).addProperty("ad_link", "type:product;slot:H1;id");
        login("demo", "demo123");
        openHome();
        assertEquals("护肤小知识", text(row(mList, 3), R.id.title));
        // Advancing the main looper one second lets the countdown tick, so each digit view holds a
        // single digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View countdown = row(mList, 1);
        for (int id : new int[] {R.id.home_time_first_textview, R.id.home_time_second_textview,
                R.id.home_time_thirdly_textview, R.id.home_time_fourthly_textview}) {
            assertTrue(text(countdown, id).matches("\\d"));
        }

        tile(1).performClick();
        BonusDialogFragment won = shown(BonusDialogFragment.class);
        assertEquals(1, dailyBonuses());
        // The last bonus row is the one just won; the dialog shows its type_money followed by 元
        // (yuan).
        JsonObject bonus = mServer.mState.list("bonus").get(mServer.mState.list("bonus").size() - 1).getAsJsonObject();
        assertEquals(bonus.get("type_money").getAsInt() + "元", text(won.getView(), R.id.amount_text));

        ViewGroup pager = (ViewGroup) row(mList, 0).findViewById(R.id.images_pager);
        // tagged picks the pager child whose tag is the Ad with that id.
        tagged(pager, tag -> ((Ad) tag).ad_id == 1).performClick();
        assertNull(shadowOf(mMain).getNextStartedActivity());
        tagged(pager, tag -> ((Ad) tag).ad_id == 2).performClick();
        Intent next = started(mMain);
        assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("goods_id", 0));
    }

    @Test
    public void withoutSignInTheRedPacketIsRefusedAndASecondTryTheSameDayMisses() {
        openHome();
        tile(1).performClick();
        BonusFailDialogFragment refused = shown(BonusFailDialogFragment.class);
        assertEquals("很遗憾,没有抢到红包", text(refused.getView(), R.id.title));
        assertEquals("请先登录", text(refused.getView(), R.id.message));
        close(refused);

        login("demo", "demo123");
        tile(1).performClick();
        close(shown(BonusDialogFragment.class));
        tile(1).performClick();
        BonusFailDialogFragment missed = shown(BonusFailDialogFragment.class);
        assertEquals("好可惜,没有戳中红包", text(missed.getView(), R.id.title));
        assertEquals("今天已经抢过红包了，明天再来吧", text(missed.getView(), R.id.message));
        assertEquals(1, dailyBonuses());
    }

    @Test
    public void aPastPromotionEndBlanksTheCountdownAndItsTileSaysSo() {
        // Ad 123's ad_code holds the promotion end; a past value must leave the countdown digits
        // empty.
        mServer.mState.find("ads", "ad_id", 123).addProperty("ad_code", "2020-01-01 00:00");
        openHome();
        assertEquals("", text(row(mList, 1), R.id.home_time_first_textview));
        tile(2).performClick();
        assertEquals("很遗憾,促销已结束", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
