/*
 * Static logging front end over android.util.Log. Each level method skips output when SWITCH is
 * false or the text is null, and otherwise logs under TAG with a prefix naming the caller's
 * method, thread id and line number.
 */
package com.garrevio.feportal.util;

import android.annotation.SuppressLint;
import android.util.Log;

public class LogUtil
{

    //调试开关
    public static boolean SWITCH = true;

    public static String TAG = "TCLSettings";

    public final static String CONNECTOR = ":";

    public final static String MATCH = "%s-%s-%d";

    @SuppressLint("DefaultLocale")
    public static String buildHeader()
    {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // Index 4 is taken as the frame that called v, d, i, w or e, so the header is only right
        // when buildHeader is reached through one of those methods; a direct call shifts it to the
        // wrong frame.
        StackTraceElement traceElement = stacks[4];
        String tag = traceElement.getFileName();
        tag = String.format(MATCH, traceElement.getMethodName(), "[" + Thread.currentThread().getId() + "]", traceElement.getLineNumber()) + CONNECTOR;
        return tag;
    }

    public static void v(Object text)
    {
        if (SWITCH && text != null)
        {
            Log.v(TAG, buildHeader() + text.toString());
        }
    }

    public static void d(Object text)
    {
        if (SWITCH && text != null)
        {
            Log.d(TAG, buildHeader() + text.toString());
        }
    }

    public static void i(Object text)
    {
        if (SWITCH && text != null)
        {
            Log.i(TAG, buildHeader() + text.toString());
        }
    }

    public static void w(Object text)
    {
        if (SWITCH && text != null)
        {
            Log.w(TAG, buildHeader() + text.toString());
        }
    }

    public static void e(Object text)
    {
        if (SWITCH && text != null)
        {
            Log.e(TAG, buildHeader() + text.toString());
        }
    }

}
