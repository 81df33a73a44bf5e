/*
 * Debug helpers that build short object tags, capture a trimmed stack trace of the caller, and
 * manage two pieces of static state: one frame-rate recorder and one overlay window that shows the
 * live frame rate. startRecordingFps and stopRecordingFps share the recorder field, so only the
 * latest recorder is kept, and any earlier one is stopped before it is replaced. showFps and
 * hideFps share the overlay view field, which also serves as the shown flag: a non-null view means
 * it has been added to the window manager.
 */
package com.tencent.mtt.miniqb.uifw2.support.v4.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class DebugUtils
{
    /**
     * Non-null exactly while an overlay is added to the window manager; hideFps removes this same
     * instance.
     */
    private static View sFpsView = null;
    private static AnimationsFpsDebugger sDebugger;

    /**
     * Appends the class's simple name, or, when the simple name is empty (as for anonymous
     * classes), the text after the last dot of the full name, so com.a.Outer$1 gives Outer$1; then
     * '{' and the identity hash in hex, leaving the brace open for the caller to fill and close.
     */
    public static void buildShortClassTag(Object obj, StringBuilder out) {
        if (obj == null) {
            out.append("null");
        } else {
            String s = obj.getClass().getSimpleName();
            if (s == null || s.length() <= 0) {
                s = obj.getClass().getName();
                int m = s.lastIndexOf('.');
                if (m > 0) {
                    s = s.substring(m+1);
                }
            }
            out.append(s);
            out.append('{');
            out.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    public static String printStackTrack(int length)
    {
        // The exception is never thrown; printing it into a byte buffer captures the current
        // thread's stack. At most length characters are returned, and a negative length makes
        // substring throw.
        Exception t = new Exception();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            t.printStackTrace(new PrintStream(baos));
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String s = baos.toString();
        int l = Math.min(length, s.length());
        return baos.toString().substring(0, l);
    }

    public static void startRecordingFps(String prefix)
    {
        // Stopping the old recorder with the current time before replacing it means no earlier
        // recording is left running.
        if (sDebugger != null) {
            sDebugger.stopRecordingFps(System.currentTimeMillis());
        }
        sDebugger = new AnimationsFpsDebugger(prefix);
        sDebugger.startRecordingFps();
    }

    public static void stopRecordingFps()
    {
        if (sDebugger != null) {
            sDebugger.stopRecordingFps(System.currentTimeMillis());
        }
    }

    public static void showFps(Context context)
    {
        // The SDK check matches the JELLY_BEAN target of the overlay view, and the null check
        // makes repeated calls do nothing while an overlay is shown.
        if (sFpsView == null && Build.VERSION.SDK_INT >= 16) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                sFpsView = new FpsView(context);

                WindowManager.LayoutParams sToastLp = new WindowManager.LayoutParams();
                sToastLp.token = new Binder();

                if (Build.VERSION.SDK_INT == 22) { // LMP MR
                    sToastLp.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    sToastLp.type = 3001;
                }

                sToastLp.width = WindowManager.LayoutParams.MATCH_PARENT;
                sToastLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                sToastLp.gravity = Gravity.TOP;
                // Touches outside the overlay pass to windows beneath it, and the overlay never
                // takes key focus.
                sToastLp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                sToastLp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                sToastLp.format = PixelFormat.TRANSPARENT;
                wm.addView(sFpsView, sToastLp);
            } catch (Exception e) {
                e.printStackTrace();
                // Resetting the field after a failed add lets a later call try again.
                sFpsView = null;
            }

        }
    }

    public static void hideFps(Context context)
    {
        if (sFpsView != null && Build.VERSION.SDK_INT >= 16) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(sFpsView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if removal threw, so the next showFps builds a new overlay.
            sFpsView = null;
        }
    }
}
