package com.common.library.utils;

import android.content.Context;
import android.os.SystemClock;

public class DoubleBackUtils {

    private static final long INTERVAL = 2000;
    private static long sLastPress;

    /** True for a first press, false when it follows another within two seconds. */
    public static boolean checkDoubleClick(Context context) {
        // Uptime does not move when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        boolean first = sLastPress == 0 || now - sLastPress > INTERVAL;
        // A second press clears the mark, so a third press counts as a first press again.
        sLastPress = first ? now : 0;
        return first;
    }
}
