/*
 * Starts a file upload. It builds an UploadRequest from the path, tenant id and type, then sends
 * it as message 1 to the dispatcher's handler. All instances share one dispatcher, made on first
 * use.
 */
package com.garrevio.feportal.util;

import android.content.Context;

import com.garrevio.feportal.component.shark.SharkService;
import com.tencent.tmf.android.upload.api.UploadCallback;

import java.io.File;

import shark.UploadDispatcher;
import shark.UploadRequest;

/**
 * 文件上传：通过网关分片上传（初始化、分片、结束），结果回调到 UploadCallback
 */
public class UploadUtils {
    private static UploadDispatcher sDispatcher;

    private final Context mContext;

    public UploadUtils(Context context) {
        // The shared dispatcher is built from this application context, not from the caller's
        // context.
        mContext = context.getApplicationContext();
    }

    public void uploadFile(String filePath, String tenantId, String type, UploadCallback callback) {
        UploadRequest request = new UploadRequest(dispatcher(mContext), filePath);
        request.shark = SharkService.getSharkWithInit();
        request.callback = callback;
        request.filePath = filePath;
        request.mTargetFile = new File(filePath);
        request.fileName = request.mTargetFile.getName();
        request.params.put("tenantId", tenantId);
        request.params.put("type", type);
        // Returns as soon as the message is queued; the callback on the request carries the
        // outcome.
        request.mDispatcher.handler.obtainMessage(1, request).sendToTarget();
    }

    /**
     * Synchronized on the class, so two first calls cannot each create a dispatcher.
     */
    private static synchronized UploadDispatcher dispatcher(Context context) {
        if (sDispatcher == null) {
            sDispatcher = new UploadDispatcher(context);
        }
        return sDispatcher;
    }
}
