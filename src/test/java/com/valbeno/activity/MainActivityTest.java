/*
 * Checks the main screen's start-up version check. A newer version row on the server makes the
 * screen open that version's download link, while the latest answer for the seeded versions starts
 * nothing.
 */
package com.valbeno.activity;

import android.content.Intent;

import com.common.library.utils.GsonUtils;
import com.google.gson.JsonObject;
import com.valbeno.AccountTestBase;
import com.valbeno.api.app.VersionRequest;
import com.valbeno.api.app.response.VersionlatestResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MainActivityTest extends AccountTestBase {

    @Test
    public void aNewerServerVersionOpensItsDownloadAtStart() {
        // Adds a versions row with id 2 and code 1.1, which the test expects to be newer than the
        // installed app.
        JsonObject version = new JsonObject();
        version.addProperty("version_id", 2);
        version.addProperty("version_code", "1.1");
        version.addProperty("app_fname", "http://www.shop-site.example/download/shop-1.1.apk");
        mServer.mState.list("versions").add(version);
        login("demo", "demo123");
        MainActivity main = open(MainActivity.class, null);
        // Uses a one-element array because the lambda below cannot assign a local; it holds the
        // first started intent that is found.
        Intent[] update = new Intent[1];
        waitFor(() -> (update[0] = next(main)) != null);
        assertEquals(Intent.ACTION_VIEW, update[0].getAction());
        assertEquals("http://www.shop-site.example/download/shop-1.1.apk", update[0].getDataString());
    }

    @Test
    public void theInstalledVersionOpensNothing() {
        login("demo", "demo123");
        MainActivity main = open(MainActivity.class, null);
        Body latest = new Body();
        new VersionRequest().versionlatest(latest);
        // Fetches the latest-version answer here and hands it to update directly, so the check
        // does not depend on when the start-up request returns.
        main.update(GsonUtils.fromJson(latest.await(), VersionlatestResponse.class));
        assertNull(next(main));
    }
}
