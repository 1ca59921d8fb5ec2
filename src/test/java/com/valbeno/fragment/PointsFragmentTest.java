/*
 * Runs Robolectric tests of the points screen against the fake server in mServer. Each test logs
 * in, opens PointsActivity and waits until both "user/point" and "user/point_log" have been
 * called. It then reads the rows of the screen's list. The tests check the balance and log rows,
 * buying points through the goods, select and confirm dialogs with PayStandIn answering the
 * payment, and the limits on withdrawing. unpaid() puts PayStandIn back to answering unpaid after
 * every test.
 */
package com.valbeno.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valbeno.AccountTestBase;
import com.valbeno.R;
import com.valbeno.activity.PointsActivity;
import com.valbeno.activity.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.pay.PayStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PointsFragmentTest extends AccountTestBase {

    /**
     * Set only by openPoints, so every test calls it before touching the screen.
     */
    private PointsActivity mPoints;
    private ListView mList;

    /**
     * PayStandIn keeps its paid answer in a static field, so a test that sets true would otherwise
     * make payments in later tests answer paid.
     */
    @After
    public void unpaid() {
        PayStandIn.answerPaid(false);
    }

    private void openPoints(String name) {
        login(name, "demo123");
        mPoints = open(PointsActivity.class, null);
        mList = list(mPoints);
        // Waiting for both requests means the row counts checked next come from loaded data rather
        // than an empty list.
        waitFor(() -> mServer.mState.calls.contains("user/point") && mServer.mState.calls.contains("user/point_log"));
    }

    @Test
    public void balanceLogAndRule() {
        openPoints("lily");
        // For "lily" the list has 8 rows, and row 3 carries the balance title with 1500.
        waitFor(() -> rows(mList) == 8 && "当前拥有：1500 积分".equals(text(row(mList, 3), R.id.title)));
        assertEquals("订单抵扣", text(row(mList, 4), R.id.title));
        assertEquals("-500", text(row(mList, 4), R.id.count));
        assertEquals("+2000", text(row(mList, 6), R.id.count));
        mPoints.findViewById(R.id.rule_button).performClick();
        assertEquals(WebActivity.class.getName(), next(mPoints).getComponent().getClassName());
    }

    @Test
    public void boughtPointsArePaidAndCreditedWithALogRow() {
        openPoints("demo");
        waitFor(() -> rows(mList) > 0);
        click(mList, find(mList, "购买积分"));
        // The goods list fills in only after its own load, so the test waits for children before
        // searching it.
        ViewGroup goods = (ViewGroup) dialog(mPoints, "goods").getView().findViewById(R.id.goods_list);
        waitFor(() -> goods.getChildCount() > 0);
        View points = null;
        // The loop keeps the last child named "100积分". If none matches, points stays null and the
        // click below throws, which fails the test.
        for (int i = 0; i < goods.getChildCount(); i++) {
            points = "100积分".equals(text(goods.getChildAt(i), R.id.goods_name)) ? goods.getChildAt(i) : points;
        }
        points.findViewById(R.id.send_button).performClick();
        dialog(mPoints, "select").getView().findViewWithTag("zfb").performClick();
        waitFor(() -> dialog(mPoints, "confirm") != null);
        // The newest entry in the server's orders is the one this purchase created; its first
        // goods_id is 3.
        JsonArray orders = mServer.mState.list("orders");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals(3, order.getAsJsonArray("goods_list").get(0).getAsJsonObject().get("goods_id").getAsInt());
        assertEquals("您的实付金额:" + order.get("order_amount").getAsString(),
                text(dialog(mPoints, "confirm").getView(), R.id.message));
        // pay() reads the paid flag at the moment it is called, so the flag must be set before OK
        // is clicked.
        PayStandIn.answerPaid(true);
        dialog(mPoints, "confirm").getView().findViewById(R.id.ok_button).performClick();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last recorded payment must carry the order's sn and the amount text exactly as the
        // server stored them.
        PayStandIn.Payment payment = PayStandIn.payments.get(PayStandIn.payments.size() - 1);
        assertEquals(order.get("order_sn").getAsString(), payment.orderSn);
        assertEquals(order.get("order_amount").getAsString(), payment.amount);
        // The server has marked the order with pay_status 2.
        assertEquals(2, order.get("pay_status").getAsInt());
        // reloaded on "pay": the balance, then the log row
        waitFor(() -> rows(mList) == 4 && "当前拥有：100 积分".equals(text(row(mList, 1), R.id.title)));
        assertEquals("购买积分", text(row(mList, 2), R.id.title));
        assertEquals("+100", text(row(mList, 2), R.id.count));
    }

    @Test
    public void aGuideWithdrawsWithinTheBalance() {
        openPoints("lily");
        waitFor(() -> rows(mList) == 8 && text(row(mList, 3), R.id.title).contains("1500"));
        click(mList, find(mList, "积分提现"));
        View dialog = dialog(mPoints, "point").getView();
        // the field takes no more digits than an int holds
        ((EditText) dialog.findViewById(R.id.point_edit)).setText("99999999999");
        dialog.findViewById(R.id.commit_button).performClick();
        // The oversized entry is refused with "积分不足" and the dialog stays open, so the same view
        // is edited again.
        waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) dialog.findViewById(R.id.point_edit)).setText("600");
        ((EditText) dialog.findViewById(R.id.note_edit)).setText("提到银行卡");
        dialog.findViewById(R.id.commit_button).performClick();
        waitFor(() -> dialog(mPoints, "point") == null);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // 1500 - 600 leaves 900 on user 2, and the note reaches the first stored withdrawal
        // request.
        assertEquals(900, mServer.mState.find("users", "user_id", 2).get("pay_points").getAsInt());
        assertEquals("提到银行卡", mServer.mState.list("point_applies").get(0).getAsJsonObject().get("note").getAsString());
    }

    @Test
    public void withdrawingNeedsMoreThanAThousandPoints() {
        // The balance is set before the screen loads, so it shows exactly 1000. That amount is
        // refused at the 积分提现 row with "积分不足!", and no dialog opens.
        mServer.mState.find("users", "user_id", 2).addProperty("pay_points", 1000);
        openPoints("lily");
        waitFor(() -> rows(mList) == 8 && text(row(mList, 3), R.id.title).contains("1000"));
        click(mList, find(mList, "积分提现"));
        assertEquals("积分不足!", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(mPoints, "point"));
    }
}
