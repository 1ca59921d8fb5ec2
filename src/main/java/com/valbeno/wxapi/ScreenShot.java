/*
 * Draws the activity's whole window (its decor view) into an ARGB_8888 bitmap and writes it as a
 * PNG at pngPath, creating any missing parent folders first.
 */
package com.valbeno.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what an activity's window shows as a PNG file.
 */
public class ScreenShot {

    /** Answers whether the file was written. */
    public static boolean shoot(Activity activity, String pngPath) {
        View view = activity.getWindow().getDecorView();
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(pngPath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A path that cannot be opened for writing ends here and returns false.
            e.printStackTrace();
            return false;
        }
    }
}
