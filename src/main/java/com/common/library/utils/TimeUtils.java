/*
 * Shared date formats: a full timestamp and a date-only Chinese pattern, both using the China
 * locale.
 */
package com.common.library.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT_ZH = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
}
