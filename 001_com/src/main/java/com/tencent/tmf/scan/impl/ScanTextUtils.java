package com.tencent.tmf.scan.impl;

/** Text checks of the scan module. */
public final class ScanTextUtils {

    private ScanTextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
