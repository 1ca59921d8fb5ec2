/*
 * Tests AddressListActivity against the shop server, signed in as demo. It covers adding and
 * editing through the "edit" dialog, and making an address the default that checkout then shows.
 * It also covers deleting after a "confirm" dialog, refusing an empty form, and checkout opening
 * the address list once no default is left. Each step is checked in both the list rows and the
 * server's stored addresses.
 */
package com.valbeno.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valbeno.R;
import com.valbeno.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.valbeno.OrderScreens.clickRow;
import static com.valbeno.OrderScreens.dialog;
import static com.valbeno.OrderScreens.list;
import static com.valbeno.OrderScreens.next;
import static com.valbeno.OrderScreens.pay;
import static com.valbeno.OrderScreens.row;
import static com.valbeno.OrderScreens.rows;
import static com.valbeno.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rows: an address and a divider for each address, then the add row (4 with the two seeded addresses). */
public class AddressListActivityTest extends ServerTest {

    private AddressListActivity open() {
        login("demo", "demo123");
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        // Waiting on the row count makes sure the seeded addresses have loaded before any test
        // touches the list.
        waitFor(() -> rows(addresses) == 5);
        return addresses;
    }

    private static void fill(AddressListActivity addresses, String consignee, String phone, String address) {
        // dialog waits until the "edit" fragment exists, so fill serves both the add path and the
        // edit path.
        View edit = dialog(addresses, "edit");
        ((EditText) edit.findViewById(R.id.consignee_edit)).setText(consignee);
        ((EditText) edit.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) edit.findViewById(R.id.address_edit)).setText(address);
        edit.findViewById(R.id.title).performClick();
    }

    private JsonObject address(int id) {
        return mServer.mState.find("addresses", "address_id", id);
    }

    private void deleteFirst(AddressListActivity addresses) {
        row(list(addresses), 0).findViewById(R.id.garb_button).performClick();
        dialog(addresses, "confirm").findViewById(R.id.ok_button).performClick();
        // Each address has its own row and divider, so removing address 1 takes the count from 5
        // to 3.
        waitFor(() -> address(1) == null && rows(addresses) == 3);
    }

    @Test
    public void addAndEditThroughTheEditDialog() {
        // Address 2 gets a province the test never types, so the check further below proves that
        // editing keeps it at 25.
        address(2).addProperty("province", 25);
        AddressListActivity addresses = open();
        ListView list = list(addresses);
        // Row 4 is the add row, after two addresses and their two dividers.
        clickRow(list, 4);
        fill(addresses, "李雷", "13700000000", "广州市天河路3号");
        // The third address adds two rows (5 to 7), shows at row 4 and is stored as id 3.
        waitFor(() -> rows(addresses) == 7);
        assertEquals("广州市天河路3号", text(list, 4, R.id.address_text));
        assertEquals("李雷", address(3).get("consignee").getAsString());

        // Row 2 is address 2, after address 1 and its divider, and its dialog opens prefilled.
        row(list, 2).findViewById(R.id.edit_button).performClick();
        View edit = dialog(addresses, "edit");
        assertEquals("上海市浦东新区世纪大道2号", ((EditText) edit.findViewById(R.id.address_edit)).getText().toString());
        fill(addresses, "王小明", "13800000000", "上海市浦东新区世纪大道8号");
        waitFor(() -> "上海市浦东新区世纪大道8号".equals(text(list, 2, R.id.address_text)));
        assertEquals("上海市浦东新区世纪大道8号", address(2).get("address").getAsString());
        assertEquals(25, address(2).get("province").getAsInt());
    }

    @Test
    public void theDefaultSetShowsAtCheckoutAndDeleteAsksFirst() {
        AddressListActivity addresses = open();
        // The check icon makes address 2 the default, kept as address_id on user 1.
        row(list(addresses), 2).findViewById(R.id.check_icon).performClick();
        waitFor(() -> "已设为默认地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, mServer.mState.find("users", "user_id", 1).get("address_id").getAsInt());

        OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        waitFor(() -> "上海市浦东新区世纪大道2号".equals(text(list(order), 0, R.id.sub_title)));

        deleteFirst(addresses);
        assertEquals("上海市浦东新区世纪大道2号", text(list(addresses), 0, R.id.address_text));
    }

    @Test
    public void anEmptyFormIsRefusedAndWithoutAnyDefaultCheckoutAsksForAnAddress() {
        AddressListActivity addresses = open();
        clickRow(list(addresses), 4);
        fill(addresses, "", "", "");
        waitFor(() -> "收货人、电话和地址都要填写".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(address(3));

        deleteFirst(addresses);
        // With address 1 gone, the user's address_id is 0, so paying must lead to
        // AddressListActivity, and next fails if any other screen starts.
        assertEquals(0, mServer.mState.find("users", "user_id", 1).get("address_id").getAsInt());
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        pay(order);
        next(order, AddressListActivity.class);
    }
}
