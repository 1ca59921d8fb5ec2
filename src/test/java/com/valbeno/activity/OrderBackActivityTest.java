/*
 * Tests the return form reached from an order's bottom-row left button. fill types the contact,
 * phone and description into their rows and submits. The tests then read what the server stored in
 * order_backs, including when the same order is tried twice or a row view is recycled.
 */
package com.valbeno.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valbeno.R;
import com.valbeno.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.valbeno.OrderScreens.clickRow;
import static com.valbeno.OrderScreens.list;
import static com.valbeno.OrderScreens.next;
import static com.valbeno.OrderScreens.orderList;
import static com.valbeno.OrderScreens.row;
import static com.valbeno.OrderScreens.rows;
import static com.valbeno.OrderScreens.type;
import static com.valbeno.activity.OrdersActivityTest.openOrders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The form's rows: 2 contact, 4 phone, 6 description, 8 提交. */
public class OrderBackActivityTest extends ServerTest {

    /**
     * bottomRow is the order's bottom row in the source list; in the all-orders list, row 3 is
     * order 3's bottom row.
     */
    private static OrderBackActivity fill(android.app.Activity from, int bottomRow) {
        row(list(from), bottomRow).findViewById(R.id.left_button).performClick();
        OrderBackActivity back = next(from, OrderBackActivity.class);
        type(list(back), 2, "王小明");
        type(list(back), 4, "13800000000");
        type(list(back), 6, "包装破损");
        clickRow(list(back), 8);
        return back;
    }

    @Test
    public void aReturnRequestGoesToTheShopAndTheOrderShowsUnderRefund() {
        OrderBackActivity back = fill(openOrders(), 3);
        waitFor(back::isFinishing);
        assertEquals("退货申请已提交", ShadowToast.getTextOfLatestToast());
        // The contact goes to user_name and the title carries the order id after its colon. The
        // content joins the fields as key:value pairs, description before phone, separated by a
        // semicolon.
        JsonObject request = mServer.mState.find("order_backs", "order_id", 3);
        assertEquals("王小明 退货申请:3 description:包装破损;phone:13800000000", request.get("user_name").getAsString()
                + " " + request.get("msg_title").getAsString() + " " + request.get("msg_content").getAsString());

        // After the request, the order appears in list 105, which the test expects to hold 5 rows.
        OrderListActivity refund = orderList(105);
        waitFor(() -> rows(refund) == 5);
        OrderBackActivity again = fill(refund, 3);
        // A second request for the same order is refused with the server's message, so the form
        // stays open.
        waitFor(() -> "该订单已申请过退货".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void theNameAndPhoneStayWithTheirRowsWhenAFieldIsReused() {
        OrdersActivity orders = openOrders();
        row(list(orders), 3).findViewById(R.id.left_button).performClick();
        OrderBackActivity back = next(orders, OrderBackActivity.class);
        ListView list = list(back);
        type(list, 2, "王小明");
        type(list, 6, "包装破损");
        // the name row's view reused for the phone row, as the list does when it scrolls
        View phone = list.getAdapter().getView(4 + list.getHeaderViewsCount(), row(list, 2), list);
        ((EditText) phone.findViewById(R.id.edit)).setText("13800000000");
        clickRow(list, 8);
        waitFor(back::isFinishing);
        JsonObject request = mServer.mState.find("order_backs", "order_id", 3);
        // Row 2's view was handed to getView for row 4, as in recycling. The stored name and phone
        // show that the typed values follow positions rather than views; otherwise the phone would
        // overwrite the name or the name would be lost.
        assertEquals("王小明 description:包装破损;phone:13800000000",
                request.get("user_name").getAsString() + " " + request.get("msg_content").getAsString());
    }
}
