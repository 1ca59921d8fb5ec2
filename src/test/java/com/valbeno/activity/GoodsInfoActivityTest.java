/*
 * Robolectric tests of the goods detail screen against the test server: images, description,
 * linked goods and guide suggestions, likes, favourites, comments, trial users, the add-to-cart
 * dialog with spec options and stock limits, buy now, and saving state with the dialog open.
 * open() builds the activity for a goods_id and waits for the name, and later checks read mPage,
 * the GoodsInfoFragment's view. Cart results are read back from the car_goods_list preference.
 * Tests that need guide suggestions call followLily before open so the follow is in place when the
 * page loads.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.utils.PreferencesUtils;
import com.google.gson.JsonObject;
import com.valbeno.MallTest;
import com.valbeno.R;
import com.valbeno.api.app.model.GoodsCar;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.api.app.model.Guide;
import com.valbeno.fragment.GoodsInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GoodsInfoActivityTest extends MallTest {

    private ActivityController<GoodsInfoActivity> mController;
    private GoodsInfoActivity mActivity;
    private View mPage;

    private void open(int goodsId) {
        mController = Robolectric.buildActivity(GoodsInfoActivity.class, new Intent().putExtra("goods_id", goodsId)).setup();
        mActivity = mController.get();
        mPage = fragment(mActivity, GoodsInfoFragment.class).getView();
        // The name is filled once the goods details arrive, so a non-empty name marks the page as
        // loaded.
        waitFor(() -> text(mPage, R.id.name).length() > 0);
    }

    /** demo follows the guide lily, so her avatar shows on goods pages. */
    private void followLily() {
        JsonObject follow = new JsonObject();
        follow.addProperty("user_id", 1);
        follow.addProperty("otype", 0);
        follow.addProperty("to_id", 2);
        // The row is added directly to server state, not through the app: user_id 1 is demo and
        // to_id 2 is lily, whose user_id the guide tag shows later.
        mServer.mState.list("follows").add(follow);
    }

    private void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private View addCarDialog() {
        // The dialog lives in the fragment's child manager under "guide_car"; null means it is not
        // shown, which waitFor polls on.
        DialogFragment dialog = (DialogFragment) fragment(mActivity, GoodsInfoFragment.class).getChildFragmentManager()
                .findFragmentByTag("guide_car");
        return dialog == null ? null : dialog.getView();
    }

    /** Taps the option label of the spec name in the add-to-cart dialog. */
    private static void choose(View dialog, String name, String label) {
        ViewGroup attrs = (ViewGroup) dialog.findViewById(R.id.buycar_attr);
        for (int i = 0; i < attrs.getChildCount(); i++) {
            // Option rows are matched by their label, which is the spec name plus a full-width
            // colon.
            if (text(attrs.getChildAt(i), R.id.attr_name).equals(name + "：")) {
                // The options sit in the first child of subattr_root; a label that matches no
                // option leaves the dialog unchanged.
                ViewGroup group = (ViewGroup) ((ViewGroup) attrs.getChildAt(i).findViewById(R.id.subattr_root)).getChildAt(0);
                for (int j = 0; j < group.getChildCount(); j++) {
                    if (((TextView) group.getChildAt(j)).getText().toString().equals(label)) {
                        group.getChildAt(j).performClick();
                    }
                }
            }
        }
    }

    private GoodsCarList cart() {
        return (GoodsCarList) PreferencesUtils.getObject(mActivity, "car_goods_list", GoodsCarList.class);
    }

    @Test
    public void detailShowsImagesDescriptionLinkedGoodsGuidesAndTakesLikesFavouritesAndComments() {
        login("demo", "demo123");
        followLily();
        open(1);
        assertEquals(2, ((ViewPager) mPage.findViewById(R.id.images_pager)).getAdapter().getCount());
        assertEquals("<p>深层滋润，全天保湿</p>",
                shadowOf((WebView) mPage.findViewById(R.id.detail)).getLastLoadDataWithBaseURL().data);
        View linked = ((ViewGroup) mPage.findViewById(R.id.ll_guesslike)).getChildAt(0);
        assertEquals("补水面膜", text(linked, R.id.name1));
        assertEquals("精华液", text(linked, R.id.name2));
        waitFor(() -> ((ViewGroup) mPage.findViewById(R.id.ll_suggess)).getChildCount() == 1);
        assertEquals(2, ((Guide) mPage.findViewById(R.id.image1).getTag()).user_id);

        mPage.findViewById(R.id.like).performClick();
        toast("点赞成功");
        assertEquals("1", text(mPage, R.id.like));
        // The like reaches the server, which now counts one on the goods row.
        assertEquals(1, mServer.mState.find("goods", "goods_id", 1).get("support_num").getAsInt());

        mPage.findViewById(R.id.favorite).performClick();
        toast("收藏成功");
        assertEquals(1, mServer.mState.find("collections", "goods_id", 1).get("user_id").getAsInt());
        mPage.findViewById(R.id.favorite).performClick();
        toast("已取消收藏");
        assertNull(mServer.mState.find("collections", "goods_id", 1));

        mPage.findViewById(R.id.btn_comment).performClick();
        // Robolectric does not start the next activity, so the comment screen is built from the
        // intent the detail page started.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started(mActivity)).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.comment_list);
        waitFor(() -> list.getCount() == 1);
        assertEquals("很好用", text(row(list, 0), R.id.text));
    }

    @Test
    public void trialUsersNoneSaysSoAndTheOnlyOneOpensHerGuidePage() {
        open(4);
        mPage.findViewById(R.id.btn_feel).performClick();
        // Goods 4 has no trial users, so only a toast appears; no login is needed for this.
        assertEquals("此商品目前没有体验用户", ShadowToast.getTextOfLatestToast());

        open(1);
        mPage.findViewById(R.id.btn_feel).performClick();
        // With exactly one trial user, the button opens her guide page directly, carrying gg_id 1
        // and user_id 2.
        Intent guide = started(mActivity);
        assertEquals(GuideInfoActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra("gg_id", 0));
        assertEquals(2, guide.getIntExtra("user_id", 0));
    }

    @Test
    public void addToCartTakesACountWithinStockAndOneOptionPerSpecForTheChosenGuide() {
        login("demo", "demo123");
        followLily();
        open(1);
        waitFor(() -> ((ViewGroup) mPage.findViewById(R.id.ll_suggess)).getChildCount() == 1);
        // Tapping the suggested guide chooses her for the cart line, whose guide then holds
        // user_id 2.
        mPage.findViewById(R.id.image1).performClick();
        mPage.findViewById(R.id.addcar).performClick();
        waitFor(() -> addCarDialog() != null);
        View dialog = addCarDialog();
        dialog.findViewById(R.id.plus).performClick();
        dialog.findViewById(R.id.plus).performClick();
        assertEquals("3", text(dialog, R.id.count));
        choose(dialog, "容量", "100ml");
        dialog.findViewById(R.id.commit).performClick();
        // Commit is refused while a spec has no option chosen, and the toast names the missing
        // spec.
        assertEquals("请先选择肤质", ShadowToast.getTextOfLatestToast());
        choose(dialog, "肤质", "油性");
        // 99 + 20 (100ml) + 5 (油性) each, as the server charges
        assertEquals("￥ 372.00", text(dialog, R.id.addcar_price));
        dialog.findViewById(R.id.commit).performClick();

        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        GoodsCar line = cart().list.get(0);
        assertEquals(1, cart().list.size());
        assertEquals(1, line.goods_id);
        assertEquals(3, line.goods_number);
        // The line keeps the unit price with the option extras, 124.0, and the goods stock, 20, as
        // max_num.
        assertEquals("124.0", line.goods_price);
        assertEquals(20, line.max_num);
        // Spec order in the saved line is not fixed, so the skin-type spec is found by name before
        // its option is checked.
        assertEquals("油性", line.spe.get(line.spe.get(0).name.equals("肤质") ? 0 : 1).values.get(0).label);
        assertEquals(2, line.guide.user_id);
        // The badge shows 1 for the single cart line although it holds three items; screens built
        // afterwards show the same count.
        assertEquals("1", text(mActivity.getWindow().getDecorView(), R.id.unread));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.message_text));
        CatGoodsActivity goods = Robolectric.buildActivity(CatGoodsActivity.class,
                new Intent().putExtra("type", "best")).setup().get();
        assertEquals("1", text(goods.getWindow().getDecorView(), R.id.message_text));
    }

    @Test
    public void aGuideTappedAgainIsNoLongerTheCartLinesGuide() {
        login("demo", "demo123");
        followLily();
        open(11);
        waitFor(() -> ((ViewGroup) mPage.findViewById(R.id.ll_suggess)).getChildCount() == 1);
        mPage.findViewById(R.id.image1).performClick();
        // The second tap on the same guide deselects her, so the line is added without a guide.
        mPage.findViewById(R.id.image1).performClick();
        // Goods 11 has no spec choices, so the add goes straight to the cart and the test waits
        // for the saved cart instead of a dialog.
        mPage.findViewById(R.id.addcar).performClick();
        waitFor(() -> cart() != null);
        assertNull(cart().list.get(0).guide);
    }

    @Test
    public void buyNowOfGoodsWithoutChoicesGoesStraightToTheCartAndAnEmptyStockStops() {
        open(11);
        mPage.findViewById(R.id.buycar).performClick();
        waitFor(() -> cart() != null);
        assertEquals(11, cart().list.get(0).goods_id);
        assertEquals(1, cart().list.get(0).goods_number);
        assertEquals(GoodsCarActivity.class.getName(), started(mActivity).getComponent().getClassName());

        open(2);
        mPage.findViewById(R.id.addcar).performClick();
        // Goods 2 has no stock, so only a toast appears and the dialog never opens.
        assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast());
        assertNull(addCarDialog());
    }

    @Test
    public void theAddToCartDialogIsKeptWhenTheAppIsLeft() {
        open(1);
        mPage.findViewById(R.id.addcar).performClick();
        waitFor(() -> addCarDialog() != null);
        // Leaving the app saves the dialog's arguments, the goods among them, into a parcel.
        Bundle state = new Bundle();
        mController.saveInstanceState(state);
        // No assertion follows: the test fails only if writing the saved state into a Parcel
        // throws, as it does for values that cannot be parcelled.
        Parcel.obtain().writeBundle(state);
    }

    @Test
    public void theCountStopsAtTheStockAndThePromotePriceIsShownAsCharged() {
        // The promote price is set on the server row before opening, so the page loads it.
        mServer.mState.find("goods", "goods_id", 15).addProperty("promote_price", "4.99");
        open(15);
        mPage.findViewById(R.id.addcar).performClick();
        waitFor(() -> addCarDialog() != null);
        View dialog = addCarDialog();
        assertEquals("￥4.99", text(dialog, R.id.addcar_price));
        dialog.findViewById(R.id.plus).performClick();
        dialog.findViewById(R.id.plus).performClick();
        // The toast carries the stock, 2: the first plus reaches it and the second is refused.
        assertEquals("库存不足2", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(dialog, R.id.count));
        // The price follows the count at the promote price: 4.99 × 2 = 9.98.
        assertEquals("￥ 9.98", text(dialog, R.id.addcar_price));
    }
}
