/*
 * Drives the topic detail screen against the test server. It signs in, opens topic 5 and checks
 * the rows the fragment lists. It then checks that a pull-up refresh replaces the replies rather
 * than adding copies, and that posting a reply adds two rows and is stored server-side. Last,
 * tapping an earlier reply prefills the editor with a prompt addressed to its author.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valbeno.R;
import com.valbeno.ReadingTest;
import com.valbeno.fragment.TopicDetailFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class TopicDetailActivityTest extends ReadingTest {

    @Test
    public void topicShowsItsRepliesTakesAReplyAndAnswersAMember() {
        login("demo", "demo123");
        TopicDetailActivity screen = open(TopicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TopicDetailActivity.class).putExtra("article_id", 5).putExtra("article_title", "大家好"));
        TopicDetailFragment topic = fragment(screen, TopicDetailFragment.class, 0);
        // the topic, "全部回帖", demo's reply and its divider
        waitFor(() -> rows(topic) == 4);
        assertEquals("lily@mail.example", text(row(topic, 0), R.id.name));
        assertEquals("题目内容：大家好", text(row(topic, 0), R.id.title));
        assertEquals("欢迎新人", text(row(topic, 2), R.id.text));

        // a pull asks for the replies again, shows each once and ends
        synchronized (mServer.mState) {
            // The stored reply is edited while holding the server state's lock, and its new
            // content marks the refreshed row so the reload can be told apart from the old one.
            mServer.mState.find("comments", "content", "欢迎新人").addProperty("content", "欢迎欢迎");
        }
        PullToRefreshListView pull = topic.getView().findViewById(android.R.id.list);
        pull.setRefreshing();
        topic.onPullUpToRefresh(pull);
        waitFor(() -> rowWith(topic, "欢迎欢迎") >= 0);
        // Still four rows: the refresh replaced the reply instead of appending a second copy.
        assertEquals(4, rows(topic));
        waitFor(() -> !pull.isRefreshing());

        EditText edit = screen.findViewById(R.id.edit);
        edit.setText("谢谢大家");
        screen.findViewById(R.id.button).performClick();
        // Six rows means the new reply plus its divider; the check on row 2 shows the newest reply
        // is listed first, right under the header rows.
        waitFor(() -> rows(topic) == 6);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("谢谢大家", text(row(topic, 2), R.id.text));
        assertNotNull(mServer.mState.find("comments", "content", "谢谢大家"));

        // Row 4 is demo's earlier reply, pushed down two places by the new reply and its divider.
        clickRow(topic, 4);
        assertEquals("对demo说：", edit.getText().toString());
    }
}
