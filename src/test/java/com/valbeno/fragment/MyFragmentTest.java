/*
 * Signs in and walks the My tab of the main screen. It finds the MyFragment's view and waits for
 * the unread-message dot and the points total. It then taps each header button, order-status
 * button and list entry, checking the class of each activity started. The customer service entry
 * starts WebActivity and also opens a confirm dialog whose OK starts a dial intent.
 */
package com.valbeno.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valbeno.AccountTestBase;
import com.valbeno.R;
import com.valbeno.activity.FavoriteActivity;
import com.valbeno.activity.GalleryListActivity;
import com.valbeno.activity.GiftsActivity;
import com.valbeno.activity.GuideApplyActivity;
import com.valbeno.activity.MainActivity;
import com.valbeno.activity.MessagesActivity;
import com.valbeno.activity.OrderListActivity;
import com.valbeno.activity.OrdersActivity;
import com.valbeno.activity.PointsActivity;
import com.valbeno.activity.SettingsActivity;
import com.valbeno.activity.UserActivity;
import com.valbeno.activity.WebActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyFragmentTest extends AccountTestBase {

    @Test
    public void myTabShowsTheAccountAndOpensEveryEntry() {
        login("lily", "demo123");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.my_button).performClick();
        View myView = null;
        // The loop keeps the view of the last MyFragment among the manager's fragments; it stays
        // null if none is found.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            myView = fragment instanceof MyFragment ? fragment.getView() : myView;
        }
        ListView list = list(myView);
        View dot = myView.findViewById(R.id.system_message);
        // The dot turns visible once the unread message state loads.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // find locates the row by its label, so the check does not depend on row order; the text
        // updates when the points response arrives.
        waitFor(() -> "1500 积分".equals(text(row(list, find(list, "积分记录")), R.id.text)));
        assertTrue(mServer.mState.calls.contains("user/order_total"));
        assertEquals("lily", text(row(list, 0), R.id.title));

        row(list, 0).findViewById(R.id.more_button).performClick();
        assertEquals(UserActivity.class.getName(), next(main).getComponent().getClassName());
        View titles = row(list, 1);
        titles.findViewById(R.id.system_button).performClick();
        assertEquals(MessagesActivity.class.getName(), next(main).getComponent().getClassName());
        titles.findViewById(R.id.favorite_button).performClick();
        assertEquals(FavoriteActivity.class.getName(), next(main).getComponent().getClassName());
        int[] buttons = {R.id.unpayed_button, R.id.transportation_button, R.id.refunding_button};
        // Each order-status button opens OrderListActivity with its own status code: 100, 103 and
        // 105 in button order.
        for (int i = 0; i < 3; i++) {
            row(list, 4).findViewById(buttons[i]).performClick();
            Intent orders = next(main);
            assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals(new int[] {100, 103, 105}[i], orders.getIntExtra("status", 0));
        }
        // Each pair is a row label and the activity its tap must start.
        Object[][] entries = {{"我的订单", OrdersActivity.class}, {"积分记录", PointsActivity.class},
                {"我的红包", GiftsActivity.class}, {"我的相册", GalleryListActivity.class},
                {"我要申请当导购", GuideApplyActivity.class}, {"设置", SettingsActivity.class}};
        for (Object[] entry : entries) {
            click(list, find(list, (String) entry[0]));
            assertEquals(((Class<?>) entry[1]).getName(), next(main).getComponent().getClassName());
        }

        click(list, find(list, "客服"));
        Intent service = next(main);
        assertEquals(WebActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("http://www.shop.example//mart.php?id=70&share=0", service.getStringExtra("url"));
        // OK in the confirm dialog must dial the service number through ACTION_DIAL.
        dialog(main, "confirm").getView().findViewById(R.id.ok_button).performClick();
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000000", dial.getDataString());
    }
}
