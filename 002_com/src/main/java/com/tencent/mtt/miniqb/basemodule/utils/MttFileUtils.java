package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.os.Environment;

/** Storage facts of the file reader. */
public class MttFileUtils {
    /** True when shared storage is mounted for writing. */
    public static boolean hasSdcard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
