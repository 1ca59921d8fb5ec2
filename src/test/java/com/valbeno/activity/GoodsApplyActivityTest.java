/*
 * Robolectric tests of the screen where a guide sponsors a goods item with a note and media:
 * photo, audio or video is picked, the request is sent, and the test server's goods_guides rows
 * are checked. openFor puts the goods into the application messager before the activity starts, so
 * every test opens the screen through it. Cases cover an empty submission, a video that excludes
 * other media, a refused request sent twice, a refused upload, and a camera result that arrives
 * after the activity was recreated.
 */
package com.valbeno.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.common.library.utils.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.valbeno.R;
import com.valbeno.api.app.model.GoodsInfo;
import com.valbeno.app.BSApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GoodsApplyActivityTest extends GuideScreens {

    /** The sponsor screen as the goods detail opens it for a guide (lily), with the goods item in the messager. */
    private GoodsApplyActivity openFor(int goodsId) {
        // Logging in as lily makes the sponsor user_id 2, which uploaded() matches on.
        login("lily", "demo123");
        BSApplication.getInstance().getMessager().put("goods",
                GsonUtils.fromJson(serverRow("goods", "goods_id", goodsId).toString(), GoodsInfo.class));
        GoodsApplyActivity apply = open(GoodsApplyActivity.class, intent(GoodsApplyActivity.class));
        // Waiting for the tip title gives the screen time to finish its setup before any tap.
        waitFor(() -> text(apply.findViewById(R.id.tip1), R.id.title).trim().equals("上传照片或视频，代言你喜欢的商品"));
        return apply;
    }

    /** The media lily uploaded for her sponsoring of goodsId, or null without one. */
    private JsonArray uploaded(int goodsId) {
        // The server thread also changes mState, so the list is read under its lock, and deepCopy
        // returns media that later server writes cannot alter.
        synchronized (mServer.mState) {
            for (JsonElement row : mServer.mState.list("goods_guides")) {
                if (row.getAsJsonObject().get("user_id").getAsInt() == 2 && row.getAsJsonObject().get("goods_id").getAsInt() == goodsId) {
                    return row.getAsJsonObject().getAsJsonArray("gallery_list").deepCopy();
                }
            }
            return null;
        }
    }

    private static int type(JsonArray media, int i) {
        return media.get(i).getAsJsonObject().get("media_type").getAsInt();
    }

    @Test
    public void aGuideSponsorsGoodsWithANotePhotoAndAudioButNotWithNothing() throws IOException {
        GoodsApplyActivity apply = openFor(2);
        assertEquals("洁面乳", text(apply.getWindow().getDecorView(), R.id.text));
        apply.findViewById(R.id.goods_apply).performClick();
        assertEquals("请选择您要上传的图片或视频", ShadowToast.getTextOfLatestToast());
        // The check reads the server's call log, so the refusal must happen before any request
        // leaves the screen.
        assertFalse(mServer.mState.calls.contains("guide/goods_apply"));

        apply.findViewById(R.id.photo_add).performClick();
        takePhoto(apply, 1000);
        apply.findViewById(R.id.sound_add).performClick();
        pick(apply, "content://media/external/audio/media/7", 2000);
        assertEquals(2, ((ViewGroup) apply.findViewById(R.id.flowlayout)).getChildCount());
        ((EditText) apply.findViewById(R.id.edit)).setText("洗完不紧绷");

        apply.findViewById(R.id.goods_apply).performClick();
        waitFor(apply::isFinishing);
        JsonArray media = uploaded(2);
        assertEquals(2, media.size());
        // The media order is not fixed, so the sum of both types, 1 + 3 = 4, checks for one of
        // each without depending on position.
        assertEquals(1 + 3, type(media, 0) + type(media, 1));
        // The new sponsoring row is read by its gg_id, and its gnote holds the text typed above.
        assertEquals("洗完不紧绷", serverRow("goods_guides", "gg_id", 32).get("gnote").getAsString());
    }

    @Test
    public void aVideoIsSentAloneAndShutsThePhotoAndAudioPickers() throws IOException {
        GoodsApplyActivity apply = openFor(2);
        apply.findViewById(R.id.vdio_add).performClick();
        pick(apply, "content://media/external/video/media/9", 3000);
        apply.findViewById(R.id.photo_add).performClick();
        apply.findViewById(R.id.sound_add).performClick();
        // With a video chosen, the photo and audio taps neither start an activity nor show the
        // "select" dialog.
        assertNull(shadowOf(apply).getNextStartedActivity());
        assertNull(apply.getSupportFragmentManager().findFragmentByTag("select"));

        apply.findViewById(R.id.goods_apply).performClick();
        waitFor(apply::isFinishing);
        JsonArray media = uploaded(2);
        assertEquals(1, media.size());
        assertEquals(2, type(media, 0));
        // The third argument to pick, 3000, comes back as media_size, so the size travels with the
        // upload.
        assertEquals(3000, media.get(0).getAsJsonObject().get("media_size").getAsInt());
    }

    @Test
    public void aRefusedApplyShowsWhyAndCanBeSentAgain() throws IOException {
        GoodsApplyActivity apply = openFor(1);
        apply.findViewById(R.id.photo_add).performClick();
        takePhoto(apply, 1000);
        apply.findViewById(R.id.goods_apply).performClick();
        // Lily already sponsors goods 1, so the first request is refused with this toast and the
        // screen stays open.
        waitForToast("您已代言过该商品");
        apply.findViewById(R.id.goods_apply).performClick();
        // Two recorded goods_apply calls show that the refusal left the button usable.
        waitFor(() -> Collections.frequency(mServer.mState.calls, "guide/goods_apply") == 2);
    }

    @Test
    public void aRefusedUploadStillLetsTheScreenClose() throws IOException {
        GoodsApplyActivity apply = openFor(2);
        apply.findViewById(R.id.photo_add).performClick();
        takePhoto(apply, 1000);
        apply.findViewById(R.id.photo_add).performClick();
        ((ViewGroup) dialog(apply, "select").findViewById(R.id.select_list)).getChildAt(1).performClick();
        // The second photo comes from the second item of the select list with size 0; only the
        // first reaches the server, yet the screen still finishes.
        pick(apply, "content://media/external/images/media/5", 0);
        apply.findViewById(R.id.goods_apply).performClick();
        waitFor(apply::isFinishing);
        assertEquals(1, uploaded(2).size());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsAdded() throws IOException {
        GoodsApplyActivity apply = openFor(2);
        apply.findViewById(R.id.photo_add).performClick();
        Intent camera = startCamera(apply, 1000);
        // The camera intent is started by the old instance and its result is delivered to the
        // recreated one, so the pending photo has to survive recreation.
        apply = recreate(apply);
        shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(1, ((ViewGroup) apply.findViewById(R.id.flowlayout)).getChildCount());
    }
}
