/*
 * Robolectric tests of the article list screen opened for a category, with demo signed in first.
 * One test seeds extra articles and checks the ads row followed by a page of ten articles, that
 * the ads row starts nothing, and that pulling up appends the next page whose rows open article
 * details. The other opens a consultation category, whose rows start the consultation screen and
 * whose edit button starts a screen for category 53.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.view.View;

import com.valbeno.R;
import com.valbeno.ReadingTest;
import com.valbeno.fragment.ArticleListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ArticleListActivityTest extends ReadingTest {

    @Before
    public void signIn() {
        login("demo", "demo123");
    }

    /** The list as a category row of the Surprise or University tab opens it. */
    private static ArticleListActivity openList(int catId, String catName, boolean consultation) {
        // The extras mirror a category row's: cat_id, the consultation flag that decides which
        // screen a row opens, and cat_name, shown as the title.
        return open(ArticleListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)
                .putExtra("cat_id", catId).putExtra("consultation", consultation).putExtra("cat_name", catName));
    }

    @Test
    public void articleListShowsTheAdsRowThenPagesOfTenArticles() {
        // Seeds category 25 with extra articles so the list spans more than one page.
        addArticles(25, 11, "旧闻");
        ArticleListActivity screen = openList(25, "任性资讯", false);
        ArticleListFragment list = fragment(screen, ArticleListFragment.class, 0);
        // 11 rows: the ads row plus a first page of ten articles.
        waitFor(() -> rows(list) == 11);
        assertEquals("任性资讯", screen.mTitleText.getText().toString());
        assertEquals("护肤小知识", text(row(list, 1), R.id.title));
        assertEquals("来自 任性资讯", text(row(list, 1), R.id.source));
        // the ads row opens nothing
        clickRow(list, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());

        list.onPullUpToRefresh(null);
        // Page two adds three rows, so 11 + 3 = 14 and the category holds 13 articles in all.
        waitFor(() -> rows(list) == 14);
        assertEquals("旧闻 11", text(row(list, 13), R.id.title));
        clickRow(list, 13);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The last row's article id, 111, is what the detail intent must carry.
        assertEquals(111, detail.getIntExtra("article_id", 0));
    }

    @Test
    public void consultationListOpensConsultationAndItsEditButtonAddTopic() {
        ArticleListActivity screen = openList(54, "健康咨询", true);
        ArticleListFragment list = fragment(screen, ArticleListFragment.class, 0);
        // Row 1 is the consultation for article 4.
        waitFor(() -> rows(list) == 2);
        clickRow(list, 1);
        Intent consultation = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConsultationActivity.class.getName(), consultation.getComponent().getClassName());
        assertEquals(4, consultation.getIntExtra("article_id", 0));

        View edit = list.getView().findViewById(R.id.edit_button);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        // The edit button starts a screen for category 53, not 54, the list's own category.
        assertEquals(53, shadowOf(screen).getNextStartedActivity().getIntExtra("cat_id", 0));
    }
}
