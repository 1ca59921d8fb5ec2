/*
 * Robolectric tests of the guide gallery list: a logged-in user sees the ad pager, a divider and
 * rows of two guides each, follows and unfollows a guide, opens a guide's page, and loads more
 * guides by pulling up. Helpers from GuideScreens log in, open the activity, poll with waitFor and
 * read the test server's state.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.view.View;

import com.common.library.widget.MyViewPager;
import com.valbeno.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GallerysActivityTest extends GuideScreens {

    /**
     * Each guide row holds two cells; cell 0 picks the left layout and any other value the right
     * one.
     */
    private static View guide(GallerysActivity gallerys, int row, int cell) {
        return row(gallerys, row).findViewById(cell == 0 ? R.id.gallery0_layout : R.id.gallery1_layout);
    }

    @Test
    public void guidesAreListedFollowedAndOpened() {
        login("demo", "demo123");
        GallerysActivity gallerys = open(GallerysActivity.class, intent(GallerysActivity.class));
        // the ad pager, a divider, then the two guides (newest first) in one row
        waitFor(() -> rows(gallerys) == 3);
        assertEquals(1, ((MyViewPager) row(gallerys, 0).findViewById(R.id.images_pager)).getAdapter().getCount());
        assertEquals("mia", text(guide(gallerys, 2, 0), R.id.title));
        assertEquals("lily", text(guide(gallerys, 2, 1), R.id.title));

        guide(gallerys, 2, 0).findViewById(R.id.focus_button).performClick();
        assertEquals("已关注", text(guide(gallerys, 2, 0), R.id.focus_count));
        // The label changes right after the tap, before the server has the follow, so the server
        // side is polled separately; the second tap is expected to remove it again.
        waitFor(() -> follows(1, 0, 30));
        guide(gallerys, 2, 0).findViewById(R.id.focus_button).performClick();
        waitFor(() -> !follows(1, 0, 30));

        guide(gallerys, 2, 1).performClick();
        Intent guide = shadowOf(gallerys).getNextStartedActivity();
        assertEquals(GuideInfoActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra("gg_id", 0));
        assertEquals(2, guide.getIntExtra("user_id", 0));
        assertEquals(1, guide.getIntExtra("goods_id", 0));
    }

    @Test
    public void pullingUpLoadsTheNextSixGuides() {
        addCopies("goods_guides", "gg_id", 1, 10, 5);
        login("demo", "demo123");
        GallerysActivity gallerys = open(GallerysActivity.class, intent(GallerysActivity.class));
        waitFor(() -> rows(gallerys) == 2 + 3);
        pullUp(gallerys);
        waitFor(() -> rows(gallerys) == 2 + 4);
        // After the pull-up, rows 2 to 5 hold guides; an invisible right cell in the last row
        // means the loaded total is odd.
        assertEquals(View.INVISIBLE, guide(gallerys, 5, 1).getVisibility());
    }
}
