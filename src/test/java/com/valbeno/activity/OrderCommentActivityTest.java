/*
 * Tests the rating screen opened from order 3's right button. Its goods rows open a per-goods
 * review screen, its bar rows rate packing, speed and service, and its last row submits. The row
 * count drops from 13 to 12 once the order is rated, because the submit row is gone. The tests
 * also check that recreating the screen and recycling a view keep the chosen values.
 */
package com.valbeno.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valbeno.R;
import com.valbeno.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.valbeno.OrderScreens.list;
import static com.valbeno.OrderScreens.next;
import static com.valbeno.OrderScreens.row;
import static com.valbeno.OrderScreens.rows;
import static com.valbeno.activity.OrdersActivityTest.openOrders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rows of order 3's rating: 0 and 2 its goods, 6 packing, 8 speed, 10 service, 12 发表评论 (while unrated). */
public class OrderCommentActivityTest extends ServerTest {

    /**
     * Opens the rating for order 3 and waits for expectedRows while the rows arrive from the
     * server: 13 before the order is rated and 12 after.
     */
    private static OrderCommentActivity rate(OrdersActivity orders, int expectedRows) {
        row(list(orders), 3).findViewById(R.id.right_button).performClick();
        OrderCommentActivity rating = next(orders, OrderCommentActivity.class);
        waitFor(() -> rows(rating) == expectedRows);
        return rating;
    }

    @Test
    public void aGoodsReviewAndTheOrderRatingAreKeptAndCannotBeRepeated() {
        OrdersActivity orders = openOrders();
        OrderCommentActivity rating = rate(orders, 13);
        // Row 0's amount view opens the review of order 3's first goods.
        row(list(rating), 0).findViewById(R.id.amount).performClick();
        // turned while open, the review screen is made again and still shows the goods
        GoodsCommentActivity review = Robolectric.buildActivity(GoodsCommentActivity.class,
                shadowOf(rating).getNextStartedActivity()).setup().recreate().get();
        // The review screen was recreated right after setup, so this goods name shows that the
        // goods survived recreation.
        assertEquals("保湿面霜", ((TextView) review.findViewById(R.id.text)).getText().toString());
        ((RatingBar) review.findViewById(R.id.title_star).findViewById(R.id.rating)).setRating(4);
        ((EditText) review.findViewById(R.id.content_edit)).setText("很滋润");
        review.findViewById(R.id.button_layout).findViewById(R.id.title).performClick();
        waitFor(review::isFinishing);
        // The stored comment reads type 0, goods id 1, order 3 and rank 4, the stars set above.
        JsonObject comment = mServer.mState.find("comments", "content", "很滋润");
        assertEquals("0 1 3 4", comment.get("type") + " " + comment.get("id") + " " + comment.get("order_id")
                + " " + comment.get("rank").getAsString());

        // A second tap on the goods already reviewed only shows a toast and starts no screen.
        row(list(rating), 0).findViewById(R.id.amount).performClick();
        assertEquals("您已经晒过单了!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rating).getNextStartedActivity());

        ((RatingBar) row(list(rating), 8).findViewById(R.id.rating)).setRating(3);
        // Only the speed bar was changed. The submit row also sends the packing and service bars
        // at their untouched value, which the test expects to be 5.
        row(list(rating), 12).findViewById(R.id.title).performClick();
        waitFor(rating::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JsonObject given = mServer.mState.find("order_comments", "order_id", 3);
        assertEquals("5 3 5", given.get("pack_rank") + " " + given.get("speed_rank") + " " + given.get("servise_rank"));

        // Reopened, the rated order has 12 rows, and its speed bar shows the stored 3 rather than
        // the default.
        OrderCommentActivity again = rate(orders, 12);
        row(list(again), 0).findViewById(R.id.amount).performClick();
        assertEquals("您已经晒过单了!", ShadowToast.getTextOfLatestToast());
        assertEquals(3.0f, ((RatingBar) row(list(again), 8).findViewById(R.id.rating)).getRating(), 0);
    }

    @Test
    public void aChangedRatingStaysWithItsRowWhenTheBarIsReusedAndTheScreenIsRecreated() {
        OrdersActivity orders = openOrders();
        row(list(orders), 3).findViewById(R.id.right_button).performClick();
        // The screen is recreated right after setup, before its rows load, so the recreated screen
        // must still fill its list.
        OrderCommentActivity rating = Robolectric.buildActivity(OrderCommentActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().recreate().get();
        waitFor(() -> rows(rating) == 13);
        ListView list = list(rating);
        View packing = row(list, 6);
        ((RatingBar) packing.findViewById(R.id.rating)).setRating(3);
        // the packing row's view reused for the speed row, as the list does when it scrolls
        list.getAdapter().getView(8 + list.getHeaderViewsCount(), packing, list);
        // The packing bar's view was passed to getView for row 8 above. The result 3 5 5 shows
        // that the 3 stayed with packing and speed kept its own 5.
        row(list, 12).findViewById(R.id.title).performClick();
        waitFor(rating::isFinishing);
        JsonObject given = mServer.mState.find("order_comments", "order_id", 3);
        assertEquals("3 5 5", given.get("pack_rank") + " " + given.get("speed_rank") + " " + given.get("servise_rank"));
    }
}
