/*
 * Robolectric tests of a single gallery's screen, opened by gallery id. The first signs in and
 * waits for the header, the images and a comment. It then drives the comment box and the header
 * buttons: replying to a comment, following and unfollowing the owner, reporting the gallery and
 * opening her goods. The second opens an id the server does not return and expects no rows.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.common.library.widget.MyViewPager;
import com.valbeno.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryDetailActivityTest extends GuideScreens {

    @Test
    public void aGalleryIsCommentedFollowedReportedAndLeadsToHerGoods() {
        login("demo", "demo123");
        GalleryDetailActivity detail = open(GalleryDetailActivity.class, intent(GalleryDetailActivity.class).putExtra("gid", 1));
        // header, images, then mia's comment and its divider
        waitFor(() -> rows(detail) == 4);
        View header = row(detail, 0);
        assertEquals("lily", text(header, R.id.title));
        assertEquals("未关注", text(header, R.id.button1));
        assertEquals(View.VISIBLE, header.findViewById(R.id.button3).getVisibility());
        // Row 1's pager holds the gallery's two images.
        assertEquals(2, ((MyViewPager) row(detail, 1).findViewById(R.id.images_pager)).getAdapter().getCount());

        // Tapping mia's comment prefills the box with an address, and the typed text is appended
        // after it, so the stored comment keeps the prefix.
        tapRow(detail, 2);
        EditText edit = detail.findViewById(R.id.edit);
        assertEquals("对mia说：", edit.getText().toString());
        edit.append("同款求链接");
        detail.findViewById(R.id.button).performClick();
        waitForToast("评论成功");
        // The new comment and its divider join at row 2, above mia's.
        waitFor(() -> rows(detail) == 6);
        assertEquals("对mia说：同款求链接", text(row(detail, 2), R.id.text));

        row(detail, 0).findViewById(R.id.button1).performClick();
        waitForToast("关注成功");
        assertTrue(follows(1, 3, 1));
        assertEquals("已关注", text(row(detail, 0), R.id.button1));
        // The same button toggles, so a second tap unfollows.
        row(detail, 0).findViewById(R.id.button1).performClick();
        waitForToast("已取消关注");
        assertFalse(follows(1, 3, 1));

        row(detail, 0).findViewById(R.id.button2).performClick();
        waitForToast("举报成功");
        // One report raises the gallery's report_num on the server to 1.
        assertEquals(1, serverRow("galleries", "gid", 1).get("report_num").getAsInt());

        row(detail, 0).findViewById(R.id.button3).performClick();
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(GallerysActivity.class.getName(), goods.getComponent().getClassName());
        // button3 starts GallerysActivity with gid 2, not the gallery's own id 1.
        assertEquals(2, goods.getIntExtra("gid", 0));
    }

    @Test
    public void aGalleryTheServerDoesNotListLeavesTheScreenEmpty() {
        login("demo", "demo123");
        GalleryDetailActivity detail = open(GalleryDetailActivity.class, intent(GalleryDetailActivity.class).putExtra("gid", 99));
        // No row will appear to wait on, so the test waits for the gallery/list answer itself.
        waitForAnswer("gallery/list");
        assertEquals(0, rows(detail));
    }
}
