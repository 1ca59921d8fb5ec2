/*
 * Exercises the mall tab of the main screen after signing in. It checks the ad pager in row 0,
 * taps two tiles in row 1 and a guide entry in row 3, and checks the activity each tap starts and
 * its extras. It then posts a comment through a GuideInfoActivity built from the guide's intent
 * and checks that the tab's comment count updates.
 */
package com.valbeno.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valbeno.MallTest;
import com.valbeno.R;
import com.valbeno.activity.CatGoodsActivity;
import com.valbeno.activity.GalleryArrayActivity;
import com.valbeno.activity.GuideInfoActivity;
import com.valbeno.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class CityFragmentTest extends MallTest {

    @Test
    public void mallTabShowsItsAdsGridAndGuidesAndOpensThem() {
        login("demo", "demo123");
        // setup() creates, starts and resumes the activity before the mall tab is chosen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.city_button).performClick();
        ListView list = list(fragment(main, CityFragment.class));
        waitFor(() -> rows(list) > 0);

        assertEquals(1, ((ViewPager) row(list, 0).findViewById(R.id.images_pager)).getAdapter().getCount());
        row(list, 1).findViewById(R.id.pic_a1_image).performClick();
        // Reads the intent the tap just started, which carries the classification type and id 1.
        Intent grid = started(main);
        assertEquals(CatGoodsActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("classification", grid.getStringExtra("type"));
        assertEquals(1, grid.getIntExtra("id", 0));
        row(list, 1).findViewById(R.id.pic_c1_image).performClick();
        Intent wall = started(main);
        assertEquals(GalleryArrayActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals("picture", wall.getStringExtra("type"));

        View guide = row(list, 3).findViewById(R.id.gallery0_layout);
        assertEquals("mia", text(guide, R.id.title));
        assertEquals("洗得很干净，视频里有用法", text(guide, R.id.text));
        guide.performClick();
        Intent info = started(main);
        assertEquals(GuideInfoActivity.class.getName(), info.getComponent().getClassName());
        // The guide's id, author id and goods id all travel as int extras; a missing one would
        // read as the default 0.
        assertEquals(30, info.getIntExtra("gg_id", 0));
        assertEquals(30, info.getIntExtra("user_id", 0));
        assertEquals(2, info.getIntExtra("goods_id", 0));

        // lily's entry counts mia's comment; one on mia's entry shows once the tab reloads on "comment"
        assertEquals("1", text(row(list, 3).findViewById(R.id.gallery1_layout), R.id.comment_count));
        assertEquals("0", text(guide, R.id.comment_count));
        // Built from the intent the tap started, so the page opens the same guide.
        GuideInfoActivity page = Robolectric.buildActivity(GuideInfoActivity.class, info).setup().get();
        ((EditText) page.findViewById(R.id.edit)).setText("好看");
        page.findViewById(R.id.button).performClick();
        // The row is looked up again inside the wait because the reload may replace the row views.
        waitFor(() -> "1".equals(text(row(list, 3).findViewById(R.id.gallery0_layout), R.id.comment_count)));
    }
}
