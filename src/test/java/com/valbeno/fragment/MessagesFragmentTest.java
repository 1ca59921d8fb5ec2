/*
 * Signs in as the other seeded account and opens the message list. It checks the first page, then
 * a failed and a successful load of the next page, and that opening a message shows its content
 * and marks it read both on the server and in its row.
 */
package com.valbeno.fragment;

import android.widget.ListView;

import com.valbeno.AccountTestBase;
import com.valbeno.R;
import com.valbeno.activity.MessagesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessagesFragmentTest extends AccountTestBase {

    @Test
    public void messagesPageAndOpeningOneMarksItRead() {
        login("lily", "demo123");
        MessagesActivity messages = open(MessagesActivity.class, null);
        ListView list = list(messages);
        // each message is followed by a divider row
        waitFor(() -> rows(list) == 20);
        assertEquals("导购通知11", text(row(list, 0), R.id.title));
        assertEquals("未读", text(row(list, 0), R.id.state));

        MessagesFragment fragment = (MessagesFragment) messages.getSupportFragmentManager()
                .findFragmentById(R.id.content_layout);
        // Adding the path to failing makes the server fail that call, which shows the network
        // failure toast; clearing it lets the retry succeed.
        mServer.mState.failing.add("message/list");
        fragment.onPullUpToRefresh(null);
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        mServer.mState.failing.clear();
        fragment.onPullUpToRefresh(null);
        // 22 rows: one more message and its divider appended after the first 20.
        waitFor(() -> rows(list) == 22);
        assertEquals("导购通知1", text(row(list, 20), R.id.title));
        assertEquals("已读", text(row(list, 20), R.id.state));

        click(list, 0);
        assertEquals("第11条导购通知的内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Opening the message is reported to the server, so message 111's is_read flips to 1.
        waitFor(() -> mServer.mState.find("messages", "message_id", 111).get("is_read").getAsInt() == 1);
        assertEquals("已读", text(row(list, 0), R.id.state));
    }
}
