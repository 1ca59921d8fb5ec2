/*
 * Tests the profile editing screen, which each test submits by pressing the title view after
 * signing in as demo. One test edits the email, nickname, height and sex, and supplies a camera
 * photo by writing bytes to the file the capture intent named. It then checks the stored user row,
 * the cached user info and the uploaded avatar. Another recreates the activity between starting
 * the camera and getting its result, and checks the photo is still uploaded. The last checks that
 * without a photo only the profile update call is made.
 */
package com.valbeno.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.valbeno.AccountTestBase;
import com.valbeno.R;
import com.valbeno.api.app.AppRequest;
import com.valbeno.app.BSApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserActivityTest extends AccountTestBase {

    @Test
    public void profileAndANewPhotoAreSaved() throws IOException {
        login("demo", "demo123");
        UserActivity user = open(UserActivity.class, null);
        assertEquals("demo@mail.example", text(user.getWindow().getDecorView(), R.id.email));
        ((EditText) user.findViewById(R.id.email)).setText("new@mail.example");
        ((EditText) user.findViewById(R.id.nick_name)).setText("小示");
        ((EditText) user.findViewById(R.id.height)).setText("170");
        // Choosing female is stored as sex 2, as asserted below.
        user.findViewById(R.id.female_button).performClick();

        user.findViewById(R.id.user_image).performClick();
        // The "take" option starts a camera request whose intent names the output file in
        // MediaStore.EXTRA_OUTPUT.
        dialog(user, "select").getView().findViewWithTag("take").performClick();
        Intent capture = shadowOf(user).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No camera runs here, so the test creates the directory and writes the photo itself
        // before delivering RESULT_OK.
        photo.getParentFile().mkdirs();
        byte[] picked = new byte[1234];
        // A fixed seed gives the same 1234 bytes on each run, so the avatar can be compared byte
        // for byte.
        new java.util.Random(7).nextBytes(picked);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(picked);
        }
        shadowOf(user).receiveResult(capture, Activity.RESULT_OK, null);

        user.findViewById(R.id.title).performClick();
        waitFor(user::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject row = mServer.mState.find("users", "user_id", 1);
        assertEquals("new@mail.example", row.get("email").getAsString());
        assertEquals(2, row.get("sex").getAsInt());
        // Nickname and height are stored together in the msn field as "key:value," pairs; only
        // that prefix is checked.
        assertTrue(row.get("msn").getAsString().startsWith("nick_name:小示,height:170,"));
        // The saved email must also reach the application's cached user info.
        assertEquals("new@mail.example", BSApplication.getInstance().getUserInfo().email);
        // the avatar comes back from its path as picked
        try (InputStream avatar = new URL(AppRequest.getUserThum(1)).openStream()) {
            assertArrayEquals(picked, avatar.readAllBytes());
        }
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsSent() throws IOException {
        login("demo", "demo123");
        // An ActivityController is used instead of open() so the screen can be recreated and later
        // torn down.
        ActivityController<UserActivity> screen = Robolectric.buildActivity(UserActivity.class).setup();
        screen.get().findViewById(R.id.user_image).performClick();
        dialog(screen.get(), "select").getView().findViewWithTag("take").performClick();
        Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[100]);
        // recreate() yields a new UserActivity instance and the result goes to it, so the photo
        // path has to survive recreation for upload_face to be called.
        UserActivity user = screen.recreate().get();
        shadowOf(user).receiveResult(capture, Activity.RESULT_OK, null);
        user.findViewById(R.id.title).performClick();
        waitFor(user::isFinishing);
        assertTrue(mServer.mState.calls.contains("user/upload_face"));
        // Takes the controller through the rest of its lifecycle.
        screen.pause().stop().destroy();
    }

    @Test
    public void withoutANewPhotoOnlyTheProfileIsSent() {
        login("demo", "demo123");
        UserActivity user = open(UserActivity.class, null);
        user.findViewById(R.id.title).performClick();
        waitFor(user::isFinishing);
        // The exact call list: salt and login from signing in, then only update_user, with no
        // upload call.
        assertEquals("[user/salt, user/login, user/update_user]", mServer.mState.calls.toString());
    }
}
