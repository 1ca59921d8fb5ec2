/*
 * Robolectric test of the favourites screen for demo. The list shows two goods with dividers, and
 * a divider row neither opens anything nor can be deleted. Tapping a goods row starts the goods
 * info screen. A long press asks for confirmation, then removes the row at once and has the server
 * drop the collection.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.widget.ListView;

import com.valbeno.MallTest;
import com.valbeno.R;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.fragment.FavoriteFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteActivityTest extends MallTest {

    @Test
    public void favouritesListOpenAndDeleteOnALongPress() {
        login("demo", "demo123");
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list = list(fragment(favorites, FavoriteFragment.class));
        waitFor(() -> rows(list) == 4);
        assertEquals("精华液", text(row(list, 0), R.id.title));
        assertEquals("补水面膜", text(row(list, 2), R.id.title));
        // a divider opens nothing and offers nothing to delete
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
        assertNull(shadowOf(favorites).getNextStartedActivity());
        // false means the long press was not consumed, so no delete is offered.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), list.getHeaderViewsCount() + 1, 0));

        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent goods = started(favorites);
        assertEquals(GoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
        // The first favourite is goods 5.
        assertEquals(5, goods.getIntExtra("goods_id", 0));

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), list.getHeaderViewsCount() + 2, 0);
        // Lets the confirm dialog's commit run, so its "confirm" tag can be found.
        ShadowLooper.idleMainLooper();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) favorites.getSupportFragmentManager().findFragmentByTag("confirm");
        assertEquals("是否删除这条记录？", text(confirm.getView(), R.id.message));
        confirm.getView().findViewById(R.id.ok_button).performClick();
        // The row and its divider go at once, before the server answers, so the server check below
        // has to wait.
        assertEquals(2, rows(list));
        assertEquals("精华液", text(row(list, 0), R.id.title));
        waitFor(() -> mServer.mState.find("collections", "goods_id", 4) == null);
    }
}
