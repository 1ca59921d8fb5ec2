/*
 * Robolectric tests of the shopping cart screen, which loads its lines from the car_goods_list
 * preference, so each test stores a cart there before building the activity. The first test
 * changes counts within stock, switches to edit mode to delete and favourite chosen lines, checks
 * out and reads back the cart saved on pause; the second posts a pay event and expects the list
 * emptied.
 */
package com.valbeno.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.utils.PreferencesUtils;
import com.valbeno.MallTest;
import com.valbeno.R;
import com.valbeno.api.app.model.GoodsCar;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.event.ActionEvent;
import com.valbeno.fragment.GoodsCarFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

public class GoodsCarActivityTest extends MallTest {

    /**
     * Builds a cart line; the stock goes into max_num, which caps the count the add button can
     * reach.
     */
    private static GoodsCar line(int goodsId, String name, String price, int number, int stock) {
        GoodsCar line = new GoodsCar();
        line.goods_id = goodsId;
        line.goods_name = name;
        line.goods_price = price;
        line.goods_number = number;
        line.max_num = stock;
        return line;
    }

    @Test
    public void cartChangesCountsDeletesAndFavouritesChosenLinesAndChecksOut() {
        login("demo", "demo123");
        GoodsCarList cart = new GoodsCarList();
        cart.list.add(line(1, "保湿面霜", "99.0", 1, 20));
        cart.list.add(line(15, "口红", "129.0", 2, 2));
        PreferencesUtils.putObject(RuntimeEnvironment.getApplication(), "car_goods_list", cart);
        ActivityController<GoodsCarActivity> controller = Robolectric.buildActivity(GoodsCarActivity.class).setup();
        GoodsCarActivity car = controller.get();
        View page = fragment(car, GoodsCarFragment.class).getView();
        TextView total = (TextView) page.findViewById(R.id.button_layout).findViewById(R.id.title);
        ListView list = list(fragment(car, GoodsCarFragment.class));
        // The two lines sit at rows 1 and 3; the total is 99.0 × 1 + 129.0 × 2 = 357.00.
        assertEquals(5, rows(list));
        assertEquals("合计：¥ 357.00", total.getText().toString());

        row(list, 1).findViewById(R.id.add).performClick();
        assertEquals("2", text(row(list, 1), R.id.count));
        // One more 99.0 item raises the total by 99, to 456.00.
        assertEquals("合计：¥ 456.00", total.getText().toString());
        row(list, 1).findViewById(R.id.sub).performClick();
        assertEquals("1", text(row(list, 1), R.id.count));
        row(list, 3).findViewById(R.id.add).performClick();
        // The second line already holds its stock of 2, so add is refused with the remaining
        // stock.
        assertEquals("库存只剩：2", ShadowToast.getTextOfLatestToast());

        car.findViewById(R.id.more_button).performClick();
        // In edit mode the total label turns into the select-all label and the checkout button is
        // hidden.
        assertEquals("全选", total.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.button).getVisibility());
        row(list, 3).findViewById(R.id.choose).performClick();
        page.findViewById(R.id.button2).performClick();
        // The confirm dialog is committed through the fragment manager, so the main looper has to
        // run before it can be found by tag.
        ShadowLooper.idleMainLooper();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) car.getSupportFragmentManager().findFragmentByTag("confirm");
        assertEquals("确定删除？", text(confirm.getView(), R.id.message));
        confirm.getView().findViewById(R.id.ok_button).performClick();
        assertEquals("保湿面霜", text(row(list, 1), R.id.title));
        // Deleting the chosen second line leaves the first goods at row 1 and three rows in all.
        assertEquals(3, rows(list));

        row(list, 1).findViewById(R.id.choose).performClick();
        page.findViewById(R.id.button1).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> mServer.mState.find("collections", "goods_id", 1) != null);

        car.findViewById(R.id.more_button).performClick();
        // Leaving edit mode brings back the checkout button, which starts OrderActivity.
        page.findViewById(R.id.button).performClick();
        assertEquals(OrderActivity.class.getName(), started(car).getComponent().getClassName());
        // Pausing writes the cart back to preferences, where the deleted line is gone and the
        // count is back at 1.
        controller.pause();
        GoodsCarList saved = (GoodsCarList) PreferencesUtils.getObject(car, "car_goods_list", GoodsCarList.class);
        assertEquals(1, saved.list.size());
        assertEquals(1, saved.list.get(0).goods_number);
    }

    @Test
    public void aPaidCartShowsNoGoods() {
        GoodsCarList cart = new GoodsCarList();
        cart.list.add(line(1, "保湿面霜", "99.0", 1, 20));
        PreferencesUtils.putObject(RuntimeEnvironment.getApplication(), "car_goods_list", cart);
        GoodsCarActivity car = Robolectric.buildActivity(GoodsCarActivity.class).setup().get();
        ListView list = list(fragment(car, GoodsCarFragment.class));
        // Posting the pay event on the default EventBus empties the cart list at once, with no
        // login needed.
        EventBus.getDefault().post(new ActionEvent("pay"));
        // the title row alone
        assertEquals(1, rows(list));
    }
}
