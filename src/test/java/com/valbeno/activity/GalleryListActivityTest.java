/*
 * Robolectric tests of the signed-in user's own galleries and of the screen that adds one. The
 * list shows her galleries newest first, each with a divider, and then a closing 新建 row. Tests
 * make a gallery public, delete one after confirming, and check that a recycled row view opens the
 * right gallery's pictures. The add tests cover a missing title, the five-photo limit, a gallery
 * without photos, a camera result delivered after the activity was recreated, and the list
 * reloading when a new gallery is saved.
 */
package com.valbeno.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valbeno.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GalleryListActivityTest extends GuideScreens {

    @Test
    public void myGalleriesAreMadePublicAndDeleted() {
        login("demo", "demo123");
        GalleryListActivity mine = open(GalleryListActivity.class, intent(GalleryListActivity.class));
        // her two galleries, newest first, each with a divider, then "新建"
        waitFor(() -> rows(mine) == 5);
        assertEquals("我的自拍", text(row(mine, 0), R.id.title));
        assertEquals("私藏", text(row(mine, 2), R.id.title));
        assertEquals("未公开", text(row(mine, 2), R.id.tag2));

        row(mine, 2).findViewById(R.id.tag2).performClick();
        // The tag flips to 公开 at once, before the server's toast arrives.
        assertEquals("公开", text(row(mine, 2), R.id.tag2));
        waitForToast("相册已公开");
        // Row 2, 私藏, is gallery 3.
        assertEquals(1, serverRow("galleries", "gid", 3).get("is_public").getAsInt());

        row(mine, 0).findViewById(R.id.minus_icon).performClick();
        // minus_icon asks for confirmation in a "confirm" dialog.
        assertEquals("是否删除？", text(dialog(mine, "confirm"), R.id.message));
        dialog(mine, "confirm").findViewById(R.id.ok_button).performClick();
        // The gallery and its divider leave the list at once, while the server's deletion of
        // gallery 2 is awaited through its toast.
        assertEquals(3, rows(mine));
        waitForToast("相册已删除");
        assertNull(serverRow("galleries", "gid", 2));

    }

    @Test
    public void aTitleInARecycledRowOpensItsOwnGallerysPictures() {
        synchronized (mServer.mState) {
            // Empties gallery 3's img_list before the screen loads it.
            mServer.mState.find("galleries", "gid", 3).add("img_list", new JsonArray());
        }
        login("demo", "demo123");
        GalleryListActivity mine = open(GalleryListActivity.class, intent(GalleryListActivity.class));
        waitFor(() -> rows(mine) == 5);
        // 私藏, now without pictures, drawn in the row view of 我的自拍
        ListView list = list(mine);
        // Asks the adapter for row 2 with row 0's view as convertView, so that view is reused; its
        // title must then open gallery 3's pictures, not those of 我的自拍.
        list.getAdapter().getView(2 + list.getHeaderViewsCount(), row(mine, 0), list).findViewById(R.id.title).performClick();
        ImagesActivity pictures = open(ImagesActivity.class, shadowOf(mine).getNextStartedActivity());
        // Zero pages shows the reused view was bound to the gallery without pictures.
        assertEquals(0, ((ViewPager) pictures.findViewById(R.id.images_pager)).getAdapter().getCount());
    }

    @Test
    public void aNewGalleryNeedsATitleGetsAtMostFivePhotosAndMyListReloads() throws IOException {
        login("demo", "demo123");
        GalleryListActivity mine = open(GalleryListActivity.class, intent(GalleryListActivity.class));
        waitFor(() -> rows(mine) == 5);
        // Row 4 is 新建, which starts the add screen.
        tapRow(mine, 4);
        AddGalleryActivity add = open(AddGalleryActivity.class, shadowOf(mine).getNextStartedActivity());
        // The title view acts as the save control; with no title it only shows a toast and never
        // calls gallery/update.
        add.findViewById(R.id.title).performClick();
        assertEquals("请输入相册的标题", ShadowToast.getTextOfLatestToast());
        assertFalse(mServer.mState.calls.contains("gallery/update"));

        ((EditText) add.findViewById(R.id.title_edit)).setText("海边");
        ((EditText) add.findViewById(R.id.content_edit)).setText("日落时分");
        // The switcher is tapped here, and the saved gallery has is_public 1.
        add.findViewById(R.id.switcher).performClick();
        add.findViewById(R.id.icon).performClick();
        // One photo from the camera, then five picked through the select dialog's second entry.
        takePhoto(add, 1000);
        for (int i = 0; i < 5; i++) {
            add.findViewById(R.id.icon).performClick();
            ((ViewGroup) dialog(add, "select").findViewById(R.id.select_list)).getChildAt(1).performClick();
            pick(add, "content://media/external/images/media/" + i, 2000 + i);
        }
        // The flow layout ends with six children, yet only five images reach the server below.
        assertEquals(6, ((ViewGroup) add.findViewById(R.id.flowlayout)).getChildCount());

        add.findViewById(R.id.title).performClick();
        // The screen finishes once the server has saved the gallery.
        waitFor(add::isFinishing);
        JsonObject gallery = serverRow("galleries", "gtitle", "海边");
        assertEquals("日落时分", gallery.get("gdesc").getAsString());
        assertEquals(1, gallery.get("is_public").getAsInt());
        assertEquals(5, gallery.getAsJsonArray("img_list").size());
        // the "gallery" event reloads my list: the new gallery comes first, each gallery once
        waitFor(() -> rows(mine) == 7);
        assertEquals("海边", text(row(mine, 0), R.id.title));
        assertEquals("我的自拍", text(row(mine, 2), R.id.title));
    }

    @Test
    public void aRefusedGalleryShowsWhyAndOneWithoutPhotosIsStillMade() {
        login("demo", "demo123");
        AddGalleryActivity add = open(AddGalleryActivity.class, intent(AddGalleryActivity.class));
        ((EditText) add.findViewById(R.id.title_edit)).setText(" ");
        add.findViewById(R.id.title).performClick();
        waitForToast("请输入相册的标题");
        ((EditText) add.findViewById(R.id.title_edit)).setText("空相册");
        add.findViewById(R.id.title).performClick();
        waitFor(add::isFinishing);
        // The gallery is saved with no photos.
        assertEquals(0, serverRow("galleries", "gtitle", "空相册").getAsJsonArray("img_list").size());
    }

    @Test
    public void aPhotoTakenAcrossARecreateIsSentAndARefusedOneStillLetsTheScreenClose() throws IOException {
        login("demo", "demo123");
        AddGalleryActivity add = open(AddGalleryActivity.class, intent(AddGalleryActivity.class));
        add.findViewById(R.id.icon).performClick();
        // Keeps the camera intent so its result can be delivered to the recreated activity.
        Intent camera = startCamera(add, 1000);
        // recreate replaces the activity, and the camera result must still reach the new instance.
        add = recreate(add);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
        add.findViewById(R.id.icon).performClick();
        ((ViewGroup) dialog(add, "select").findViewById(R.id.select_list)).getChildAt(1).performClick();
        // The picked image is given size 0, and saving must still finish the screen.
        pick(add, "content://media/external/images/media/5", 0);
        ((EditText) add.findViewById(R.id.title_edit)).setText("海边");
        add.findViewById(R.id.title).performClick();
        waitFor(add::isFinishing);
        // The first stored image is the camera photo, whose size of 1000 was kept across the
        // recreate.
        assertEquals(1000, serverRow("galleries", "gtitle", "海边").getAsJsonArray("img_list").get(0)
                .getAsJsonObject().get("media_size").getAsInt());
    }
}
