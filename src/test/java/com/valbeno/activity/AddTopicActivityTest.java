/*
 * Tests AddTopicActivity opened as the topics list opens it, signed in as demo with cat_id 24. A
 * complete form is stored on the server and closes the screen. An empty title is refused with a
 * toast and the screen stays open.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.valbeno.R;
import com.valbeno.ReadingTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AddTopicActivityTest extends ReadingTest {

    private AddTopicActivity mScreen;

    @Before
    public void openAsTheTopicsListDoes() {
        login("demo", "demo123");
        mScreen = open(AddTopicActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddTopicActivity.class)
                .putExtra("cat_id", 24));
    }

    private void post(String title, String content) {
        ((EditText) mScreen.findViewById(R.id.title_edit)).setText(title);
        ((EditText) mScreen.findViewById(R.id.content_edit)).setText(content);
        // Clicking R.id.title sends the form, while the typed title sits in R.id.title_edit.
        mScreen.findViewById(R.id.title).performClick();
    }

    @Test
    public void aTopicIsPostedToTheForum() {
        post("新手求教", "怎么选面霜？");
        waitFor(mScreen::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject topic = mServer.mState.find("articles", "title", "新手求教");
        // One joined string checks category 24, author 1 (demo) and the content together.
        assertEquals("24/1/怎么选面霜？", topic.get("cat_id").getAsInt() + "/" + topic.get("author").getAsString()
                + "/" + topic.get("content").getAsString());
    }

    @Test
    public void aTopicWithoutTitleIsRefusedAndTheScreenStays() {
        post("", "怎么选面霜？");
        waitFor(() -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal toast is awaited first, so this check runs on the screen after validation
        // has answered.
        assertFalse(mScreen.isFinishing());
    }
}
