/*
 * Robolectric tests of the public galleries screen, opened as an ad of type picture. A shared
 * helper signs in, opens the screen and waits for a given row count. The tests check a gallery
 * row's title and view count and following its owner. They also open its pictures full screen at
 * the tapped one and open its detail screen. They check that a rebuilt view lists each gallery
 * once and that pulling up loads more galleries.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.common.library.widget.MyViewPager;
import com.valbeno.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GalleryArrayActivityTest extends GuideScreens {

    private GalleryArrayActivity openGalleries(int rows) {
        login("demo", "demo123");
        // as an ad of type "picture" opens it
        GalleryArrayActivity galleries = open(GalleryArrayActivity.class, intent(GalleryArrayActivity.class).putExtra("type", "picture"));
        // rows is the expected total, so each caller states the layout it expects before any
        // check.
        waitFor(() -> rows(galleries) == rows);
        return galleries;
    }

    @Test
    public void publicGalleriesAreFollowedShownFullScreenAndOpened() {
        // pager, divider, the tip of ad 71, divider, then the public galleries, newest first, each with a divider
        GalleryArrayActivity galleries = openGalleries(8);
        // Row 2 holds the tip of ad 71.
        assertEquals("晒出你的美照", text(row(galleries, 2), R.id.title).trim());
        View lily = row(galleries, 6);
        assertEquals("春日穿搭", text(lily, R.id.title));
        assertEquals("浏览次数：12", text(lily, R.id.view));

        lily.findViewById(R.id.focus_button).performClick();
        // Waits until the server has the follow recorded.
        waitFor(() -> follows(1, 3, 1));
        assertEquals("已关注", text(row(galleries, 6), R.id.focus_count));

        ((ViewGroup) row(galleries, 6).findViewById(R.id.flowlayout)).getChildAt(1).performClick();
        Intent images = shadowOf(galleries).getNextStartedActivity();
        assertEquals("图片自拍秀", images.getStringExtra("title"));
        ImagesActivity full = open(ImagesActivity.class, images);
        MyViewPager pager = full.findViewById(R.id.images_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        tapRow(galleries, 6);
        Intent detail = shadowOf(galleries).getNextStartedActivity();
        assertEquals(GalleryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("gid", 0));
    }

    @Test
    public void aRebuiltViewShowsEachGalleryOnce() {
        GalleryArrayActivity galleries = openGalleries(8);
        synchronized (mServer.mState) {
            mServer.mState.find("galleries", "gid", 1).addProperty("gtitle", "夏日穿搭");
        }
        // Rebuilds the view of the fragment in content_layout after the title changed on the
        // server; 8 rows afterwards shows no gallery was added twice.
        rebuildView(galleries.getSupportFragmentManager().findFragmentById(R.id.content_layout));
        waitFor(() -> rowTitled(list(galleries), "夏日穿搭") >= 0);
        assertEquals(8, rows(galleries));
    }

    @Test
    public void pullingUpLoadsTheNextTenGalleries() {
        // Seeds enough extra galleries that a first page of ten leaves two for the next.
        addCopies("galleries", "gid", 1, 10, 10);
        GalleryArrayActivity galleries = openGalleries(4 + 2 * 10);
        pullUp(galleries);
        // Page two adds the remaining two galleries with their dividers.
        waitFor(() -> rows(galleries) == 4 + 2 * 12);
    }
}
