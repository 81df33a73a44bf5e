package com.tencent.mtt.miniqb.basemodule.utils;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates for the file lists and the host of a URL. */
public class CommonUtils {
    public static final int DATE_TODAY = 1;
    public static final int DATE_YESTERDAY = 2;
    public static final int DATE_BEFORE_YESTERDAY = 3;
    public static final int DATE_EARLIER = 4;

    public static String dateToString(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    public static String getDate(long time, String format) {
        return dateToString(time, format);
    }

    public static Calendar getDateCalender(Long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time == null ? 0 : time.longValue());
        return c;
    }

    /** Today, yesterday, the day before, or earlier (days counted by the calendar, not by hours). */
    public static int getDateType(Calendar date) {
        Calendar day = Calendar.getInstance();
        for (int type = DATE_TODAY; type <= DATE_BEFORE_YESTERDAY; type++) {
            if (day.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                return type;
            }
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        return DATE_EARLIER;
    }

    /** The day of an earlier date, month and day within this year, else with the year. */
    public static String getDateString(Calendar date) {
        boolean thisYear = Calendar.getInstance().get(Calendar.YEAR) == date.get(Calendar.YEAR);
        return dateToString(date.getTimeInMillis(), thisYear ? "MM-dd " : "yyyy-MM-dd ");
    }

    /** The whole host name of a URL (the text itself when it has no scheme). */
    public static String findFullHost(String url) {
        if (url == null) {
            return null;
        }
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        return host == null ? url : host;
    }
}
