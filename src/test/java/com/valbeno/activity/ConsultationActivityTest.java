/*
 * Robolectric tests of the consultation screen, where an article is followed by member comments
 * and a box for adding one. One helper opens the screen for article 4, and another types into the
 * box and taps send. The tests then read the ConsultationFragment's rows and the comments stored
 * in mServer. They cover reaching the screen from the University tab and posting and addressing a
 * member. They also cover paging comments ten at a time with a retry after a failed page, and the
 * server refusing a blank comment.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.valbeno.R;
import com.valbeno.ReadingTest;
import com.valbeno.fragment.CatListFragment;
import com.valbeno.fragment.ConsultationFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ConsultationActivityTest extends ReadingTest {

    /**
     * The extras match those a consultation row sends, here for article 4.
     */
    private static ConsultationActivity openConsultation() {
        return open(ConsultationActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConsultationActivity.class)
                .putExtra("article_id", 4).putExtra("article_title", "睡眠不好怎么办"));
    }

    /**
     * Replaces the box's text and taps send; the reply comes later, so callers must wait for it.
     */
    private static void send(ConsultationActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit)).setText(text);
        screen.findViewById(R.id.button).performClick();
    }

    @Test
    public void consultationShowsTheExpertReplyTakesACommentAndAnswersAMember() {
        // Starts from the main screen, so the University tab's category lists stay alive, which
        // the EventBus check at the end relies on.
        MainActivity main = mainScreenOn(R.id.university_button);
        CatListFragment consultations = catList(main, 53);
        waitFor(() -> rows(consultations) == 2);
        clickRow(consultations, 1);
        ConsultationActivity screen = openNext(main, ConsultationActivity.class);
        ConsultationFragment page = fragment(screen, ConsultationFragment.class, 0);
        // the article, "会员交流", lily's comment and its divider
        waitFor(() -> rows(page) == 4);
        WebView reply = row(page, 0).findViewById(R.id.web);
        assertEquals("<p>规律作息</p>", shadowOf(reply).getLastLoadDataWithBaseURL().data);

        send(screen, "谢谢专家");
        // Two more rows: the new comment and its divider.
        waitFor(() -> rows(page) == 6);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("谢谢专家", text(row(page, 2), R.id.text));
        // A successful comment clears the box.
        assertEquals("", ((EditText) screen.findViewById(R.id.edit)).getText().toString());
        JsonObject comment = mServer.mState.find("comments", "content", "谢谢专家");
        // Joins type, id and user_id into one string: comment type 1 on article 4 by user 1.
        assertEquals("1/4/1", comment.get("type") + "/" + comment.get("id") + "/" + comment.get("user_id"));

        // with the University tab's lists alive, a comment row's "user" event fills the box
        clickRow(page, 4);
        assertEquals("对lily说：", ((EditText) screen.findViewById(R.id.edit)).getText().toString());
        // No EventBus log message may mention CatListFragment, so those lists take no part in the
        // event.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(EventBus.TAG)) {
            assertFalse(log.msg, log.msg.contains(CatListFragment.class.getName()));
        }
    }

    @Test
    public void commentsComeTenAPageAndMoreOnPullingUp() {
        login("demo", "demo123");
        // Eleven comments by lily on article 4, each with a later add_time than the one before;
        // with the comment already there, the article has twelve.
        for (int i = 1; i <= 11; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("type", 1);
            comment.addProperty("id", 4);
            comment.addProperty("user_id", 2);
            comment.addProperty("username", "lily");
            comment.addProperty("content", "第" + i + "条");
            comment.addProperty("add_time", 1600000000000L + i);
            mServer.mState.list("comments").add(comment);
        }
        ConsultationFragment page = fragment(openConsultation(), ConsultationFragment.class, 0);
        // Two leading rows, the article and the 会员交流 header, plus ten comments with their
        // dividers.
        waitFor(() -> rows(page) == 2 + 2 * 10);
        // a failed next page is asked for again: pulling up again still brings page 2
        mServer.mState.failing.add("user/comment_list");
        page.onPullUpToRefresh(null);
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        mServer.mState.failing.clear();
        page.onPullUpToRefresh(null);
        // Page two brings the remaining two comments.
        waitFor(() -> rows(page) == 2 + 2 * 12);
        // The last comment row, index 2 + 2 * 11 = 24, must hold 第1条.
        assertEquals("第1条", text(row(page, 2 + 2 * 11), R.id.text));
    }

    @Test
    public void anEmptyCommentIsRefusedWithTheServersMessage() {
        login("demo", "demo123");
        ConsultationActivity screen = openConsultation();
        // A single space is sent, and the toast shows the server's message for it.
        send(screen, " ");
        waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was stored with the blank content.
        assertNull(mServer.mState.find("comments", "content", " "));
    }
}
