/*
 * Tests the university tab of the main screen, which holds one CatListFragment for each parent
 * category 22, 27, 26 and 53. The first test waits for every tab to load and then follows and
 * unfollows subcategory 28, checking the toast, the row label and the server state. It then
 * selects the last tab and checks that the edit button starts AddTopicActivity for category 53.
 * The second test checks that the pager keeps four pages after the view is rebuilt, and that the
 * category fragments leave the fragment manager when their parent is removed.
 */
package com.valbeno.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valbeno.R;
import com.valbeno.ReadingTest;
import com.valbeno.activity.AddTopicActivity;
import com.valbeno.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UniversityFragmentTest extends ReadingTest {

    @Test
    public void universityTabFollowsACategoryAndOpensAddTopicFromItsLastTab() {
        MainActivity main = mainScreenOn(R.id.university_button);
        for (int parent : new int[] {22, 27, 26, 53}) {
            // each tab: one subcategory (28, 29, 30, 54) and its article
            waitFor(() -> rows(catList(main, parent)) == 2);
        }
        CatListFragment first = catList(main, 22);
        // Row 1 of the first tab is the subcategory's article.
        assertEquals("化妆入门", text(row(first, 1), R.id.title));

        // The same button toggles. The first click follows and the second click unfollows, and
        // each change is checked in the row label and in demoFollows(2, 28).
        row(first, 0).findViewById(R.id.focus_button).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注", text(row(first, 0), R.id.focus_count));
        assertTrue(demoFollows(2, 28));

        row(first, 0).findViewById(R.id.focus_button).performClick();
        waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未关注", text(row(first, 0), R.id.focus_count));
        assertFalse(demoFollows(2, 28));

        View university = fragment(main, UniversityFragment.class, 0).getView();
        // state3_layout selects the fourth tab, and the edit button passes that tab's cat_id, 53.
        university.findViewById(R.id.state3_layout).performClick();
        university.findViewById(R.id.edit_button).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTopicActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(53, add.getIntExtra("cat_id", 0));
    }

    @Test
    public void theFourTabsStayFourWhenTheViewIsRebuiltAndGoWithTheirFragment() {
        MainActivity main = mainScreenOn(R.id.university_button);
        UniversityFragment university = fragment(main, UniversityFragment.class, 0);
        // After the view is rebuilt, the adapter must still count 4 pages; adding the tabs again
        // would give a different count and fail.
        rebuildView(university);
        assertEquals(4, ((ViewPager) university.getView().findViewById(R.id.switcher_layout)).getAdapter().getCount());

        // Running the pending transaction at once lets the loop below see the manager after the
        // removal, where no CatListFragment may be left.
        main.getSupportFragmentManager().beginTransaction().remove(university).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment left : main.getSupportFragmentManager().getFragments()) {
            assertFalse(left instanceof CatListFragment);
        }
    }
}
