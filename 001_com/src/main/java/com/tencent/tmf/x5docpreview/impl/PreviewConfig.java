package com.tencent.tmf.x5docpreview.impl;

import android.os.Environment;

public class PreviewConfig {

    public static final boolean USE_PDF_SUPPORT_LIBRARY = true;

    /**
     * Computed once, when the class loads.
     */
    public static final String BASE_TEMP_PATH = Environment.getExternalStorageDirectory()
            + "/TbsReaderTemp";
    /**
     * the path of the file to preview
     */
    public static final String PARAM_FILE_PATH = "file_path";

    public static final String PARAM_FILE_URL = "file_url";
    /**
     * the name of file to show
     */
    public static final String PARAM_FILE_NAME = "file_name";

    /**
     * Mutable at runtime. When false, the debug logging in this package is skipped.
     */
    public static boolean DEBUG = true;

    public static String TAG = "DocPreview";
}
