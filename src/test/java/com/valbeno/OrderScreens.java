package com.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valbeno.activity.GoodsCarActivity;
import com.valbeno.activity.OrderListActivity;
import com.valbeno.api.app.model.GoodsCar;
import com.valbeno.api.app.model.GoodsCarList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the checkout and order tests: list rows as the user sees them, dialogs, the cart. */
public class OrderScreens {

    public static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(android.R.id.list)).getRefreshableView();
    }

    /** The rows of the screen's list, headers and footers not counted. */
    public static int rows(Activity activity) {
        ListView list = list(activity);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The orders of one status, as the My tab's 未付款 (100), 待收货 (103) and 退款 (105) open them. */
    public static OrderListActivity orderList(int status) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderListActivity.class);
        // The "status" extra selects which orders the screen lists.
        return Robolectric.buildActivity(OrderListActivity.class, intent.putExtra("status", status)).setup().get();
    }

    /** The view of row position (headers not counted), scrolled into sight. */
    public static View row(ListView list, int position) {
        int index = position + list.getHeaderViewsCount();
        // The looper is idled first so a pending layout settles the visible range.
        ShadowLooper.idleMainLooper();
        // The list scrolls only when the row is off screen, so a row already shown keeps its view.
        if (index < list.getFirstVisiblePosition() || index > list.getLastVisiblePosition()) {
            list.setSelection(index);
            ShadowLooper.idleMainLooper();
        }
        // The child index counts from the first visible row: index 6 with first visible 4 is child
        // 2.
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    public static String text(ListView list, int position, int id) {
        // A position past the data rows gives "" instead of looking up a view.
        return position < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()
                ? ((TextView) row(list, position).findViewById(id)).getText().toString() : "";
    }

    /**
     * The row must hold an EditText with R.id.edit.
     */
    public static void type(ListView list, int position, String text) {
        ((EditText) row(list, position).findViewById(com.valbeno.R.id.edit)).setText(text);
    }

    public static void clickRow(ListView list, int position) {
        // The row view on screen is passed, so listeners that read the clicked view get it.
        list.performItemClick(row(list, position), position + list.getHeaderViewsCount(), 0);
    }

    /** Taps 付款, the button under the checkout's list. */
    public static void pay(Activity order) {
        // This relies on the 付款 button being the last child of the list's parent.
        ViewGroup root = (ViewGroup) order.findViewById(android.R.id.list).getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
    }

    /** The view of the dialog shown under tag, once it is shown. */
    public static View dialog(FragmentActivity activity, String tag) {
        // It waits up to ten seconds for the dialog to be added, then idles so its view is built.
        ServerTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** A cart of one line, stored as GoodsInfoFragment stores it. */
    public static void putCart(int goodsId, String name, String price, int number) {
        GoodsCar line = new GoodsCar();
        line.goods_id = goodsId;
        line.goods_name = name;
        // For example, goods 7 gets "images/goods7_thumb.png".
        line.goods_thumb = "images/goods" + goodsId + "_thumb.png";
        line.goods_price = price;
        line.goods_number = number;
        line.max_num = 20;
        line.isChoosed = true;
        GoodsCarList cart = new GoodsCarList();
        cart.list.add(line);
        PreferencesUtils.putObject(org.robolectric.RuntimeEnvironment.getApplication(), "car_goods_list", cart);
    }

    public static ActivityController<GoodsCarActivity> openCart() {
        // The controller is returned so the test can drive the cart's later lifecycle steps.
        return Robolectric.buildActivity(GoodsCarActivity.class).setup();
    }

    /** The screen from started last, built from the intent it started it with. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent is consumed. A missing start, or a start of another class, fails with the
        // intent in the message.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
