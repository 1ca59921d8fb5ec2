/*
 * Robolectric tests of the article detail screen, each signed in as demo before it opens the
 * activity with an article id and title in its intent. Each test waits for rows in the detail
 * fragment's list. It then checks the HTML loaded into a row's WebView, the view count stored in
 * mServer, and the goods, share and video actions the buttons start. One test checks that a
 * rebuilt view does not show the article twice.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.valbeno.R;
import com.valbeno.ReadingTest;
import com.valbeno.fragment.ArticleDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ArticleDetailActivityTest extends ReadingTest {

    @Before
    public void signIn() {
        // Runs before each test, so every screen opened below starts signed in.
        login("demo", "demo123");
    }

    /** The detail screen as an article row opens it. */
    static ArticleDetailActivity openArticle(int articleId, String title) {
        // Puts in the same extras, article_id and article_title, that an article row sends, and
        // lets open start the activity with them.
        return open(ArticleDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("article_id", articleId).putExtra("article_title", title));
    }

    @Test
    public void articleShowsItsContentAndOpensItsLinkedGoodsAndTheShareDialog() {
        ArticleDetailActivity screen = openArticle(1, "新品上市");
        ArticleDetailFragment detail = fragment(screen, ArticleDetailFragment.class, 0);
        View page = detail.getView();
        // Rows arrive after the server answers, so the count is checked only once the first row
        // exists.
        waitFor(() -> rows(detail) > 0);
        // imgvideo "0": no video row, only the content
        assertEquals(1, rows(detail));
        WebView content = row(detail, 0).findViewById(R.id.web);
        assertEquals("<p>本周新品上市</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
        // After this one visit, the server's copy of article 1 must hold a view_num of 11.
        assertEquals(11, mServer.mState.find("articles", "article_id", 1).get("view_num").getAsInt());

        // button2 starts the goods screen for the goods linked to article 1, here goods id 1.
        page.findViewById(R.id.button2).performClick();
        Intent goods = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(1, goods.getIntExtra("goods_id", 0));

        page.findViewById(R.id.button1).performClick();
        // The share dialog is added through a fragment transaction, and running pending
        // transactions makes its "share" tag findable now.
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("share"));
    }

    /**
     * Reads the HTML last loaded into the WebView of the given row.
     */
    private static String content(ArticleDetailFragment detail, int row) {
        return shadowOf((WebView) row(detail, row).findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aRebuiltViewShowsTheArticleOnce() {
        ArticleDetailFragment detail = fragment(openArticle(1, "新品上市"), ArticleDetailFragment.class, 0);
        waitFor(() -> rows(detail) == 1);
        // The server state is edited under its own lock because the server may read it from
        // another thread.
        synchronized (mServer.mState) {
            mServer.mState.find("articles", "article_id", 1).addProperty("content", "<p>新品已到</p>");
        }
        rebuildView(detail);
        // Polls the last row rather than row 0, so the wait ends only when the reloaded content
        // has arrived; the count of 1 then shows the old row was replaced, not appended.
        waitFor(() -> content(detail, rows(detail) - 1).equals("<p>新品已到</p>"));
        assertEquals(1, rows(detail));
    }

    @Test
    public void videoArticleStartsItsVideo() {
        ArticleDetailActivity screen = openArticle(6, "三分钟学会画眉");
        ArticleDetailFragment detail = fragment(screen, ArticleDetailFragment.class, 0);
        // Article 6 yields three rows, the first holding the video's start button.
        waitFor(() -> rows(detail) == 3);
        // For this article the goods button must be hidden.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.button2).getVisibility());
        row(detail, 0).findViewById(R.id.start_button).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video is handed off as ACTION_VIEW on its URL rather than played in the screen.
        assertEquals("http://www.shop-site.example/data/video/6.mp4", video.getData().toString());
    }
}
