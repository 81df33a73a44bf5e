package com.tencent.tmf.android.upload.api;

/**
 * State of an upload request.
 */
public enum UploadState {
    PAUSE,
    UPLOADING
}
