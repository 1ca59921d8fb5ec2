/*
 * Tests the forum's topic list screen, whose pager holds one tab for all topics and one for
 * followed topics. The first test follows a topic's author from its detail screen, then checks
 * that the followed tab of a freshly opened forum lists the topic. The second rebuilds the tab
 * host's view and checks the pager still has exactly two tabs. It then removes the host and checks
 * that its tab fragments go with it.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.valbeno.R;
import com.valbeno.ReadingTest;
import com.valbeno.fragment.TopicDetailFragment;
import com.valbeno.fragment.TopicListFragment;
import com.valbeno.fragment.TopicsListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TopicsListActivityTest extends ReadingTest {

    /**
     * Scans the screen's TopicListFragment instances by index until one's "my_follow" argument
     * matches; the loop has no bound, so a tab with the wanted flag must be present.
     */
    private static TopicListFragment tab(TopicsListActivity screen, boolean followed) {
        for (int i = 0; ; i++) {
            TopicListFragment tab = fragment(screen, TopicListFragment.class, i);
            if (tab.getArguments().getBoolean("my_follow") == followed) {
                return tab;
            }
        }
    }

    /**
     * Category 24 and its title travel as extras, and both tests and the reopened forum use the
     * same ones.
     */
    private static TopicsListActivity openForum() {
        return open(TopicsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicsListActivity.class)
                .putExtra("cat_id", 24).putExtra("cat_name", "任性论坛"));
    }

    @Test
    public void topicsListShowsAllTopicsAndFollowedOnesOnceFollowedInTheirDetail() {
        login("demo", "demo123");
        TopicsListActivity screen = openForum();
        TopicListFragment all = tab(screen, false);
        ViewPager ads = screen.findViewById(R.id.images_pager);
        // Both the single topic and the single ad must load before any row is read.
        waitFor(() -> rows(all) == 1 && ads.getAdapter().getCount() == 1);
        assertEquals(0, rows(tab(screen, true)));
        assertEquals("大家好", text(row(all, 0), R.id.title));
        assertEquals("来自 任性论坛", text(row(all, 0), R.id.source));

        clickRow(all, 0);
        TopicDetailActivity detail = openNext(screen, TopicDetailActivity.class);
        TopicDetailFragment topic = fragment(detail, TopicDetailFragment.class, 0);
        waitFor(() -> rows(topic) > 0);
        assertEquals("关注Ta", text(row(topic, 0), R.id.follow));
        row(topic, 0).findViewById(R.id.follow).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注", text(row(topic, 0), R.id.follow));
        // Confirms the follow reached the server state, not only the button label.
        assertTrue(demoFollows(1, 5));

        // A fresh forum screen loads its tabs again, so its followed tab now sees the topic
        // followed above; the first screen's followed tab had loaded empty.
        TopicListFragment followed = tab(openForum(), true);
        waitFor(() -> rows(followed) == 1);
    }

    @Test
    public void theTwoTabsStayTwoWhenTheViewIsRebuiltAndGoWithTheirFragment() {
        login("demo", "demo123");
        TopicsListActivity screen = openForum();
        TopicsListFragment topics = fragment(screen, TopicsListFragment.class, 0);
        rebuildView(topics);
        // After the view is rebuilt the adapter must still count exactly two tabs.
        assertEquals(2, ((ViewPager) topics.getView().findViewById(R.id.switcher_layout)).getAdapter().getCount());

        // Removing the host and flushing the transaction must also take its child tab fragments
        // out of the manager.
        screen.getSupportFragmentManager().beginTransaction().remove(topics).commit();
        screen.getSupportFragmentManager().executePendingTransactions();
        for (Fragment left : screen.getSupportFragmentManager().getFragments()) {
            assertFalse(left instanceof TopicListFragment);
        }
    }
}
