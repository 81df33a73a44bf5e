package com.garrevio.feportal.util;

import android.os.SystemClock;
import android.view.View;

import com.garrevio.feportal.R;

/**
 * Drops repeated taps: a tap within {@link #INTERVAL_MILLIS} of the previous accepted one (on the
 * same view, or anywhere for {@link #setRepeatedClick()}) is reported as a repeat.
 */
public class AntiShakeUtils {
    public static final long INTERVAL_MILLIS = 500;
    private static long lastClickTime = -INTERVAL_MILLIS;

    /** True when this tap comes too soon after the previous accepted one anywhere. */
    public static synchronized boolean setRepeatedClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** True when this tap on the view comes too soon after the previous accepted tap on it. */
    public static boolean isInvalidClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Object last = view.getTag(R.id.anti_shake_click_time);
        if (last instanceof Long && now - (Long) last < INTERVAL_MILLIS) {
            return true;
        }
        view.setTag(R.id.anti_shake_click_time, now);
        return false;
    }
}
