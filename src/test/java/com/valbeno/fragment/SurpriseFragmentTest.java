/*
 * Tests the surprise tab of the main screen. It waits for the ad and category data (calls
 * "ad/list", "ad/info" and "article/cat_list3") to build ten rows, then clicks rows by position.
 * Each click must start the right activity with the right category or article id.
 */
package com.valbeno.fragment;

import android.content.Intent;

import com.valbeno.R;
import com.valbeno.ReadingTest;
import com.valbeno.activity.ArticleDetailActivity;
import com.valbeno.activity.ArticleListActivity;
import com.valbeno.activity.MainActivity;
import com.valbeno.activity.TopicDetailActivity;
import com.valbeno.activity.TopicsListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurpriseFragmentTest extends ReadingTest {

    @Test
    public void surpriseTabShowsAdsAndCategoriesAndOpensTheirScreens() {
        MainActivity main = mainScreenOn(R.id.surpise_button);
        SurpriseFragment surprise = fragment(main, SurpriseFragment.class, 0);
        // gallery, banner, 任性论坛 + topic 5 + divider, 任性资讯 + articles 2 and 1 with dividers
        waitFor(() -> rows(surprise) == 10);
        // All three requests are needed to build those rows.
        assertTrue(mServer.mState.calls.containsAll(java.util.Arrays.asList("ad/list", "ad/info", "article/cat_list3")));

        // Rows 2 and 5 are section headers. They open the topic list for cat_id 24 and the article
        // list for cat_id 25.
        clickRow(surprise, 2);
        Intent topics = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicsListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals(24, topics.getIntExtra("cat_id", 0));
        clickRow(surprise, 5);
        Intent articles = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), articles.getComponent().getClassName());
        assertEquals(25, articles.getIntExtra("cat_id", 0));

        // Rows 3 and 6 are single items. Topic 5 opens TopicDetailActivity and article 2 opens
        // ArticleDetailActivity, both passing the id as article_id.
        clickRow(surprise, 3);
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(5, topic.getIntExtra("article_id", 0));
        clickRow(surprise, 6);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(2, article.getIntExtra("article_id", 0));
        // The view count is read from row 6 after it was opened.
        assertEquals("查看次数：6", text(row(surprise, 6), R.id.text));
    }
}
