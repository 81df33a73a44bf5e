/*
 * Reports the running device's Android API level, read from Build.VERSION.SDK_INT.
 */
package com.tencent.tmf.shark.api;

import android.os.Build;

/** The device's API level. */
public final class SDKUtil {
    private SDKUtil() {
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
