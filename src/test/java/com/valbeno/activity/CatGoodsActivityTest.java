/*
 * Robolectric tests of the category goods screen, which holds four sort tabs in a
 * FragmentSwitcher, each a GoodsListFragment. The helpers open the activity from an intent, take a
 * tab's fragment from the switcher's adapter, and join the goods names of a list, skipping its
 * dividers. Tests reach the screen by a search from the main screen, by category id with sorting
 * and paging, and by a promote type. One test detaches and reattaches the page to check that its
 * tabs are rebuilt.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbeno.MallTest;
import com.valbeno.R;
import com.valbeno.dialog.SearchDialogFragment;
import com.valbeno.fragment.CatGoodsFragment;
import com.valbeno.fragment.GoodsListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.tabak.fragmentswitcher.FragmentArrayPagerAdapter;
import me.tabak.fragmentswitcher.FragmentSwitcher;

import static org.junit.Assert.assertEquals;

public class CatGoodsActivityTest extends MallTest {

    private static CatGoodsActivity open(Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(CatGoodsActivity.class, intent).setup().get();
    }

    /** The goods list of sort tab index. */
    private static GoodsListFragment tab(CatGoodsActivity activity, int index) {
        // Takes the fragment straight from the switcher's adapter by position; below, index 0 is
        // the default order and 3 the price order.
        return (GoodsListFragment) ((FragmentArrayPagerAdapter) ((FragmentSwitcher) activity.findViewById(R.id.switcher_layout))
                .getAdapter()).getItem(index);
    }

    /** The goods names a list shows, each row followed by its divider. */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // Steps by two because dividers sit at the odd positions: a list of 5 rows yields the
        // names of rows 0, 2 and 4.
        for (int i = 0; i < rows(list); i += 2) {
            names.append(text(row(list, i), R.id.title)).append(' ');
        }
        // trim drops the trailing space, and an empty list gives an empty string.
        return names.toString().trim();
    }

    @Test
    public void searchFromTheMainScreenListsTheMatchingGoods() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.city_button).performClick();
        main.findViewById(R.id.search_button).performClick();
        // The search dialog is committed asynchronously, and idling the main looper lets its
        // "search" tag be found.
        ShadowLooper.idleMainLooper();
        SearchDialogFragment search = (SearchDialogFragment) main.getSupportFragmentManager().findFragmentByTag("search");
        ((EditText) search.getView().findViewById(R.id.search_edit)).setText("面膜");
        search.getView().findViewById(R.id.search_button).performClick();

        // started(main) is the intent the search fired, so the goods screen opens with exactly
        // what the main screen sent.
        CatGoodsActivity goods = open(started(main));
        ListView list = list(tab(goods, 0));
        waitFor(() -> rows(list) > 0);
        assertEquals("补水面膜", names(list));
        assertEquals("搜索：面膜", goods.mTitleText.getText().toString());
    }

    @Test
    public void categorySortsByTheTappedTabFlipsOnASecondTapAndLoadsTheNextPage() {
        CatGoodsActivity goods = open(new Intent().putExtra("type", "classification").putExtra("id", 1));
        ListView byId = list(tab(goods, 0));
        // 20 rows are ten goods, each with its divider.
        waitFor(() -> rows(byId) == 20);
        assertEquals("护肤", goods.mTitleText.getText().toString());
        assertEquals("保湿面霜", text(row(byId, 0), R.id.title));

        GoodsListFragment byPrice = tab(goods, 3);
        ListView prices = list(byPrice);
        // Tapping the fourth sort layout moves the switcher to item 3 and makes that tab load its
        // own first page.
        goods.findViewById(R.id.state3_layout).performClick();
        assertEquals(3, ((FragmentSwitcher) goods.findViewById(R.id.switcher_layout)).getCurrentItem());
        waitFor(() -> rows(prices) == 20);
        assertEquals("润唇膏", text(row(prices, 0), R.id.title));
        // A second tap on the same tab flips its order: the first row changes from 润唇膏 to 精华液
        // while the count stays 20.
        goods.findViewById(R.id.state3_layout).performClick();
        waitFor(() -> rows(prices) == 20 && "精华液".equals(text(row(prices, 0), R.id.title)));
        // The id tab keeps its order while the price tab is resorted.
        assertEquals("保湿面霜", text(row(byId, 0), R.id.title));

        // a failed next page is asked for again: pulling up again still brings page 2
        mServer.mState.failing.add("goods/cat_goods");
        byPrice.onPullUpToRefresh(null);
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        mServer.mState.failing.clear();
        byPrice.onPullUpToRefresh(null);
        // 26 rows: the 20 already shown plus three goods with their dividers.
        waitFor(() -> rows(prices) == 26);
        // Only the tail from 补水面膜 on is compared, which is the second page's three goods in order.
        assertEquals("补水面膜 护手霜 润唇膏", names(prices).substring(names(prices).indexOf("补水面膜")));
    }

    @Test
    public void aNewViewOfTheScreenHasItsFourTabsAndTheFirstSelected() {
        CatGoodsActivity goods = open(new Intent().putExtra("type", "promote"));
        CatGoodsFragment page = fragment(goods, CatGoodsFragment.class);
        // Detaching and reattaching destroys and recreates the fragment's view, which must again
        // hold four tabs with tab 0 highlighted.
        goods.getSupportFragmentManager().beginTransaction().detach(page).commit();
        goods.getSupportFragmentManager().executePendingTransactions();
        goods.getSupportFragmentManager().beginTransaction().attach(page).commit();
        goods.getSupportFragmentManager().executePendingTransactions();
        assertEquals(4, ((FragmentSwitcher) goods.findViewById(R.id.switcher_layout)).getAdapter().getCount());
        assertEquals(Color.parseColor("#0099da"), ((TextView) goods.findViewById(R.id.state0_text)).getCurrentTextColor());
    }

    @Test
    public void aRecommendTypeListsOnlyItsGoodsWithTheirPromotePrices() {
        CatGoodsActivity goods = open(new Intent().putExtra("type", "promote"));
        ListView list = list(tab(goods, 0));
        waitFor(() -> rows(list) > 0);
        assertEquals("促销商品", goods.mTitleText.getText().toString());
        assertEquals("洁面乳 防晒霜", names(list));
        assertEquals("\uffe539.00", text(row(list, 0), R.id.price));
        assertEquals("\uffe579.00", text(row(list, 2), R.id.price));
    }
}
