/*
 * Formats a Date as text, by default with the pattern yyyy-MM-dd HH:mm:ss in the default locale.
 */
package com.garrevio.feportal.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date to text.
 */
public class TimeUtil {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date) {
        // A new SimpleDateFormat on each call means threads never share one formatter.
        return date2String(date, new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()));
    }

    public static String date2String(Date date, SimpleDateFormat format) {
        return format.format(date);
    }
}
