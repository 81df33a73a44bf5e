/*
 * Holds one static IShark, null until setShark is called; each set replaces it without any check.
 */
package com.tencent.tmf.profile.cache;

import com.tencent.tmf.shark.api.IShark;

/**
 * 持有Shark
 */

public class SharkHolder {

    private static IShark shark;

    public static IShark getShark() {
        return shark;
    }

    public static void setShark(IShark shark) {
        SharkHolder.shark = shark;
    }
}
