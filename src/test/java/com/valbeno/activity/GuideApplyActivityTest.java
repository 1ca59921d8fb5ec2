/*
 * Robolectric tests of the guide application screen, a list whose rows are found by their titles.
 * Demo applies from the My tab and must fill every bank field, focus survives a shorter re-layout,
 * and lily, already a guide, sees her account and drops a sponsored goods. openApply waits for the
 * bank card row, since the list fills after the screen opens.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;

import com.valbeno.R;
import com.valbeno.fragment.MyFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideApplyActivityTest extends GuideScreens {

    private static EditText edit(ListView list, String title) {
        return shownTitled(list, title).findViewById(R.id.edit);
    }

    /** Opens the screen as the app does, once it shows its rows. */
    private GuideApplyActivity openApply(Intent intent) {
        GuideApplyActivity apply = open(GuideApplyActivity.class, intent);
        waitFor(() -> shownTitled(list(apply), "银行卡号：") != null);
        return apply;
    }

    @Test
    public void applyingAsAGuideNeedsTheWholeAccountAndIsShownOnTheMyTab() {
        login("demo", "demo123");
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        main.findViewById(R.id.my_button).performClick();
        ListView my = list(main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get().getView().findViewById(android.R.id.list));
        // The row index is looked up by title, so the check does not depend on the tab's row
        // order.
        int applyRow = rowTitled(my, "我要申请当导购");
        assertEquals("未申请", text(row(my, applyRow), R.id.text));
        tapRow(my, applyRow);

        GuideApplyActivity apply = openApply(shadowOf(main).getNextStartedActivity());
        ListView list = list(apply);
        tapShown(list, shownTitled(list, "申请"));
        waitForToast("请填写完整的银行账户信息");
        // Tapping apply with the bank fields empty only shows a toast; the screen stays open.
        assertFalse(apply.isFinishing());
        edit(list, "开户行名称：").setText("建设银行");
        edit(list, "开户人：").setText("王小明");
        edit(list, "银行卡号：").setText("6217000000000001");
        tapShown(list, shownTitled(list, "申请"));
        waitForToast("申请已提交");
        assertTrue(apply.isFinishing());
        assertEquals("王小明", serverRow("guides", "user_id", 1).get("real_name").getAsString());
        // Applying creates the guides row and links it to the user, whose guide_id becomes 1.
        assertEquals("1", serverRow("users", "user_id", 1).get("guide_id").getAsString());
        // The My tab row shows the new status without being reopened.
        assertEquals("已申请", text(row(my, applyRow), R.id.text));
    }

    @Test
    public void theFocusStaysInTheAccountFieldsWhenTheListIsLaidOutAgain() {
        login("lily", "demo123");
        ListView list = list(openApply(intent(GuideApplyActivity.class)));
        edit(list, "开户人：").requestFocus();
        // the list made shorter, as when the keyboard comes up
        list.requestLayout();
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(list.getHeight() - 20, MeasureSpec.EXACTLY));
        // Measuring and laying out again at 20 pixels less mimics the keyboard shrinking the list;
        // the focused view must still be an EditText afterwards.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 20);
        assertTrue(list.findFocus() instanceof EditText);
    }

    @Test
    public void aGuideSeesHerAccountAndDropsASponsoredGoods() {
        login("lily", "demo123");
        ListView list = list(openApply(intent(GuideApplyActivity.class)));
        // her two sponsored goods, each with a line, come before the "修改" button
        waitFor(() -> rows(list) == 15 && "李丽".equals(edit(list, "开户人：").getText().toString()));
        assertEquals("招商银行", edit(list, "开户行名称：").getText().toString());
        assertEquals("修改", text(row(list, 14), R.id.title));
        assertEquals("放弃代言", text(row(list, 10), R.id.text));
        // Row 10 is the first sponsored goods with its drop button, row 12 the second, still under
        // review.
        assertEquals("审核中", text(row(list, 12), R.id.text));

        row(list, 10).findViewById(R.id.button).performClick();
        // The activity is taken from the list's context, since openApply's result was not kept.
        GuideApplyActivity apply = (GuideApplyActivity) list.getContext();
        assertEquals("是否删除？", text(dialog(apply, "confirm"), R.id.message));
        dialog(apply, "confirm").findViewById(R.id.ok_button).performClick();
        waitForToast("已放弃代言");
        // Dropping removes the goods and its line, two rows, and the next goods moves up to row
        // 10.
        assertEquals(13, rows(list));
        assertEquals("购买积分", text(row(list, 10), R.id.description));
        assertNull(serverRow("goods_guides", "gg_id", 1));
    }
}
