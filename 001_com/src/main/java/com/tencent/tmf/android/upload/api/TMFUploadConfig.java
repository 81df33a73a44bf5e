package com.tencent.tmf.android.upload.api;

/**
 * Settings of the upload module.
 */
public final class TMFUploadConfig {
    public static final String TAG = "TMFUpload";

    /** Logs the upload steps when true. */
    public static boolean DEBUG = false;

    private TMFUploadConfig() {
    }
}
