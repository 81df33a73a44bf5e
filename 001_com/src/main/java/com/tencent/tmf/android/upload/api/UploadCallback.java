package com.tencent.tmf.android.upload.api;

/**
 * Result of one file upload: onStart when the upload begins, then onSuccess with the file's address
 * and the server's reply, or onFailure with the error code.
 */
public interface UploadCallback {

    void onStart();

    void onSuccess(String requestUrl, byte[] bytes);

    void onFailure(int retCode);
}
