/*
 * Tests the order lists against the seeded orders described below. OrdersActivity shows all orders
 * and switches to the unpaid tab, and orderList opens one list by its code. The tests delete an
 * order, confirm receipt, open a goods screen and retry a failed load. They also check that a
 * returned order offers only deletion.
 */
package com.valbeno.activity;

import android.content.Intent;

import com.valbeno.R;
import com.valbeno.ServerTest;
import com.valbeno.fragment.OrderListFragment;
import com.valbeno.fragment.OrdersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.valbeno.OrderScreens.clickRow;
import static com.valbeno.OrderScreens.dialog;
import static com.valbeno.OrderScreens.list;
import static com.valbeno.OrderScreens.orderList;
import static com.valbeno.OrderScreens.row;
import static com.valbeno.OrderScreens.rows;
import static com.valbeno.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each order shows as a header, its goods, a bottom row with two buttons and a divider. The seed gives demo,
 * newest first: order 3 (received, 2 goods, rows 0-4), order 2 (shipped, rows 5-8), order 1 (unpaid, rows 9-12).
 */
public class OrdersActivityTest extends ServerTest {

    /** My tab's 我的订单, with all orders shown. */
    public static OrdersActivity openOrders() {
        // Public so that the return and rating tests start from the same 13 rows: 5 for order 3,
        // and 4 each for orders 2 and 1.
        login("demo", "demo123");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitFor(() -> rows(orders) == 13);
        return orders;
    }

    @Test
    public void theUnpaidTabDeletesAnOrderAfterConfirming() {
        OrdersActivity orders = openOrders();
        assertEquals("已完成", text(list(orders), 0, R.id.state_text));
        // The system button switches to the unpaid tab, leaving only order 1's 4 rows, whose
        // bottom row is 2.
        orders.findViewById(R.id.system_button).performClick();
        waitFor(() -> rows(orders) == 4);
        assertEquals("未付款", text(list(orders), 0, R.id.state_text));
        assertEquals("删除订单", text(list(orders), 2, R.id.right_button));

        row(list(orders), 2).findViewById(R.id.right_button).performClick();
        // Deletion goes through the confirm dialog, and only its ok button sends the request;
        // afterwards the server no longer has order 1.
        dialog(orders, "confirm").findViewById(R.id.ok_button).performClick();
        waitFor(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()) && rows(orders) == 0);
        assertNull(mServer.mState.find("orders", "order_id", 1));
    }

    @Test
    public void toReceiveFromTheMyTabConfirmsReceiptAndOpensAGoodsRow() {
        login("demo", "demo123");
        // The test expects list 103 to hold only order 2, which is shipped and awaiting receipt.
        OrderListActivity toReceive = orderList(103);
        waitFor(() -> rows(toReceive) == 4);
        assertEquals("待收货", text(list(toReceive), 0, R.id.state_text));
        ((OrderListFragment) toReceive.getSupportFragmentManager().getFragments().get(0)).onPullUpToRefresh(null);

        // The indices below assume that the pull up at the end of the list left the rows
        // unchanged, with row 1 still order 2's first goods, goods id 1.
        clickRow(list(toReceive), 1);
        Intent goods = shadowOf(toReceive).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(1, goods.getIntExtra("goods_id", 0));

        // Row 2's left button confirms receipt; the server sets shipping_status to 2, and the
        // order leaves this list.
        row(list(toReceive), 2).findViewById(R.id.left_button).performClick();
        waitFor(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()) && rows(toReceive) == 0);
        assertEquals(2, mServer.mState.find("orders", "order_id", 2).get("shipping_status").getAsInt());
    }

    @Test
    public void aReturnedOrderOffersItsDeletionOnly() {
        // Changed on the server before loading, so order 3 arrives with order_status 4 and shows
        // as returned.
        mServer.mState.find("orders", "order_id", 3).addProperty("order_status", 4);
        OrdersActivity orders = openOrders();
        assertEquals("已退货", text(list(orders), 0, R.id.state_text));
        // Row 3, order 3's bottom row, offers deletion in both the all-orders list and list 105.
        assertEquals("删除订单", text(list(orders), 3, R.id.right_button));
        OrderListActivity refund = orderList(105);
        waitFor(() -> rows(refund) == 5);
        assertEquals("删除订单", text(list(refund), 3, R.id.right_button));
    }

    @Test
    public void aFailedLoadIsAskedForAgainAndAConfirmedReceiptReloadsFromTheFirstPage() {
        login("demo", "demo123");
        mServer.mState.failing.add("user/order_list");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        mServer.mState.failing.clear();
        OrdersFragment fragment = (OrdersFragment) orders.getSupportFragmentManager().getFragments().get(0);
        // After the failed first load and the cleared failure, this pull up must fetch the orders
        // again; the wait for all 13 rows shows that nothing was skipped.
        fragment.onPullUpToRefresh(null);
        waitFor(() -> rows(orders) == 13);

        fragment.onPullUpToRefresh(null);
        // Row 7 is order 2's bottom row. After the receipt is confirmed, order 2's header at row 5
        // must read as completed, which holds only if the list reloads from the first page instead
        // of appending.
        row(list(orders), 7).findViewById(R.id.left_button).performClick();
        waitFor(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()) && "已完成".equals(text(list(orders), 5, R.id.state_text)));
    }
}
