/*
 * Adds up the byte sizes of all files under a folder, recursing into subfolders, and formats a
 * byte count as kilobytes or megabytes with two decimals.
 */
package com.common.library.utils;

import java.io.File;

public class DataCleanManager {

    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        // listFiles gives null for a plain file or an unreadable folder, so either one adds 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    public static String getFormatSize(double size) {
        double kb = size / 1024;
        // Example: 2,621,440 bytes is 2560 K, which is not under 1024, so the result is "2.50M".
        if (kb < 1024) {
            return String.format("%.2fK", kb);
        }
        return String.format("%.2fM", kb / 1024);
    }
}
