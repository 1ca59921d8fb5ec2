/*
 * Runs the checkout from a one-line cart through order submission and payment, with PayStandIn
 * answering payments and the server holding orders, users and red packets. cart signs in as demo,
 * puts one goods line in the cart and opens the cart screen. checkout taps 去结算 (settle) and waits
 * for the default address. Each test's new order is stored as order 4. The @After method resets
 * PayStandIn to unpaid so a paid answer set by one test does not reach the next.
 */
package com.valbeno.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.utils.PreferencesUtils;
import com.google.gson.JsonObject;
import com.valbeno.R;
import com.valbeno.ServerTest;
import com.valbeno.activity.GoodsCarActivity;
import com.valbeno.activity.OrderActivity;
import com.valbeno.activity.OrderListActivity;
import com.valbeno.api.app.model.GoodsCarList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.pay.PayStandIn;

import static com.valbeno.OrderScreens.clickRow;
import static com.valbeno.OrderScreens.dialog;
import static com.valbeno.OrderScreens.list;
import static com.valbeno.OrderScreens.next;
import static com.valbeno.OrderScreens.openCart;
import static com.valbeno.OrderScreens.orderList;
import static com.valbeno.OrderScreens.pay;
import static com.valbeno.OrderScreens.putCart;
import static com.valbeno.OrderScreens.row;
import static com.valbeno.OrderScreens.rows;
import static com.valbeno.OrderScreens.text;
import static com.valbeno.OrderScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rows of the checkout with one cart line: 0 address, 1 pay type, 7 points, 9 red packet, 12 remark. */
public class OrderFragmentTest extends ServerTest {

    @After
    public void unpaid() {
        // answerPaid is set on the class, so it carries across tests unless reset here.
        PayStandIn.answerPaid(false);
    }

    /** Logs in as demo, fills the cart and taps 去结算; the checkout once it shows the default address. */
    private OrderActivity checkout(ActivityController<GoodsCarActivity> cart) {
        cart.get().findViewById(R.id.button).performClick();
        OrderActivity order = next(cart.get(), OrderActivity.class);
        // The address row showing the default recipient means the checkout's data has loaded.
        waitFor(() -> "王小明".equals(text(list(order), 0, R.id.title)));
        return order;
    }

    private static ActivityController<GoodsCarActivity> cart(int goodsId, String price, int number) {
        login("demo", "demo123");
        putCart(goodsId, "goods", price, number);
        return openCart();
    }

    private JsonObject order(int id) {
        // Yields null when no order has that id, which the cancel and refusal tests rely on.
        return mServer.mState.find("orders", "order_id", id);
    }

    @Test
    public void checkoutWithPointsRedPacketAndAlipayPlacesTheOrderWhichStaysUnpaid() {
        ActivityController<GoodsCarActivity> cart = cart(1, "99.00", 2);
        // 500 points on user 1; row 5 then shows they cover at most 5.00 yuan, so 100 points make
        // one yuan.
        mServer.mState.find("users", "user_id", 1).addProperty("pay_points", 500);
        OrderActivity order = checkout(cart);
        ListView list = list(order);
        assertEquals("北京市朝阳区建国路1号", text(list, 0, R.id.sub_title));
        waitFor(() -> text(list, 5, R.id.text).equals("500 最多可抵 5.00 元"));

        clickRow(list, 1);
        View zfb = dialog(order, "select").findViewWithTag("zfb");
        assertEquals("支付宝支付", ((TextView) zfb).getText().toString());
        zfb.performClick();
        assertEquals("支付宝支付", text(list, 1, R.id.text));
        // 300 points at 100 per yuan take 3.00 off the total.
        type(list, 7, "300");
        OrderFragment fragment = (OrderFragment) order.getSupportFragmentManager().getFragments().get(0);
        // The red packet row can be stepped only after bonusList has loaded.
        waitFor(() -> fragment.bonusList != null);
        row(list, 9).findViewById(R.id.down).performClick();
        assertEquals("新人红包", text(list, 9, R.id.text));
        type(list, 12, "请尽快发货");
        pay(order);

        View confirm = dialog(order, "confirm");
        // 2 × 99.00 = 198.00, less 3.00 for the points gives 195.00; the chosen packet then
        // accounts for the last 5.00 down to 190.00.
        assertEquals("您的实付金额:190.00", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        JsonObject placed = order(4);
        // The chosen Alipay option is stored as pay_id 5, with the typed remark as postscript.
        assertEquals("5", placed.get("pay_id").getAsString());
        assertEquals("请尽快发货", placed.get("postscript").getAsString());
        assertEquals(1, placed.get("bonus_id").getAsInt());
        // 500 − 300 = 200: the points are deducted once the order is placed, before any payment.
        assertEquals(200, mServer.mState.find("users", "user_id", 1).get("pay_points").getAsInt());

        confirm.findViewById(R.id.ok_button).performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        PayStandIn.Payment payment = PayStandIn.payments.get(PayStandIn.payments.size() - 1);
        // The Alipay record carries the amount in yuan as text, joined here with channel and order
        // number.
        assertEquals("alipay:202600000004:190.00", payment.channel + ":" + payment.orderSn + ":" + payment.amount);
        assertEquals(0, placed.get("pay_status").getAsInt());
        OrderListActivity unpaid = orderList(100);
        waitFor(() -> rows(unpaid) == 8);
        assertEquals("未付款", text(list(unpaid), 0, R.id.state_text));
    }

    @Test
    public void aPaidWeChatPaymentIsConfirmedAndEmptiesTheCart() {
        ActivityController<GoodsCarActivity> cart = cart(1, "99.00", 2);
        OrderActivity order = checkout(cart);
        PayStandIn.answerPaid(true);
        pay(order); // the remark row was never shown
        dialog(order, "confirm").findViewById(R.id.ok_button).performClick();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // This payment shows the amount in fen: 198.00 yuan with no points or packet becomes
        // "19800".
        assertEquals("19800", PayStandIn.payments.get(PayStandIn.payments.size() - 1).amount);
        assertEquals(2, order(4).get("pay_status").getAsInt());
        assertTrue(mServer.mState.calls.contains("user/order_pay"));

        // After the cart screen pauses, the list read back from preferences under "car_goods_list"
        // must be empty.
        cart.pause();
        GoodsCarList saved = (GoodsCarList) PreferencesUtils.getObject(RuntimeEnvironment.getApplication(),
                "car_goods_list", GoodsCarList.class);
        assertTrue(saved.list.isEmpty());
    }

    @Test
    public void cancellingThePaymentDeletesTheOrderAndFreesItsRedPacket() {
        OrderActivity order = checkout(cart(1, "99.00", 1));
        OrderFragment fragment = (OrderFragment) order.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> fragment.bonusList != null);
        // The up arrow picks packet 1, which is marked used (used_time above 0) as soon as the
        // order is placed.
        row(list(order), 9).findViewById(R.id.up).performClick();
        pay(order);
        View confirm = dialog(order, "confirm");
        assertTrue(mServer.mState.find("bonus", "bonus_id", 1).get("used_time").getAsInt() > 0);
        confirm.findViewById(R.id.cancel_button).performClick();
        waitFor(() -> order(4) == null);
        // Cancelling deletes order 4 and resets the packet's used_time to 0 so it can be used
        // again.
        assertEquals(0, mServer.mState.find("bonus", "bonus_id", 1).get("used_time").getAsInt());
    }

    @Test
    public void payCanBePressedAgainAfterTheSubmitFailed() {
        OrderActivity order = checkout(cart(1, "99.00", 1));
        // The submit call fails once; pay must stay pressable, and the retry places order 4 with
        // an empty remark since none was typed.
        mServer.mState.failing.add("order/add_to_cart");
        pay(order);
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        mServer.mState.failing.clear();
        pay(order);
        dialog(order, "confirm");
        assertEquals("", order(4).get("postscript").getAsString());
    }

    @Test
    public void pointsOverTheBalanceAndAServerRefusalAreShownWithoutAnOrder() {
        OrderActivity order = checkout(cart(2, "39.00", 1));
        ListView list = list(order);
        // Waits for the points response so the balance row reads 0 points before typing.
        waitFor(() -> mServer.mState.calls.contains("user/point") && text(list, 5, R.id.text).startsWith("0 "));
        type(list, 7, "1");
        // One point over a zero balance is refused on the client with 积分不足 (not enough points),
        // and no submit call is made.
        pay(order);
        assertEquals("积分不足!", ShadowToast.getTextOfLatestToast());
        assertFalse(mServer.mState.calls.contains("order/add_to_cart"));

        type(list, 7, "");
        pay(order);
        // With points cleared the submit reaches the server, which refuses for low stock; no order
        // 4 and no confirm dialog follow.
        waitFor(() -> "洁面乳库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(order(4));
        assertNull(order.getSupportFragmentManager().findFragmentByTag("confirm"));
    }
}
