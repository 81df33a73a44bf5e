package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.os.Build;

/** Device facts the UI kit branches on. */
public class UIDeviceUtils {
    /** The E800 model draws a default background under image views. */
    public static final boolean isE800 = "E800".equalsIgnoreCase(Build.MODEL);

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
