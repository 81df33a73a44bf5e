/*
 * Base path for default log directories: the external storage root, resolved at class load.
 */
package com.tencent.tmf.colorlog.api;

import android.os.Environment;

public class Constants {

    public static final String LOG_DIR_BASE = Environment.getExternalStorageDirectory().getAbsolutePath();
}
