package com.tencent.tmf.base.api.downloader.entity;

/**
 * A failed download as FileDownloader reports it: the task id (0 before a task exists), a DownloadCode and a message.
 */
public class DownloadError {
    private final int downloadId;
    private final int code;
    private final String message;

    public DownloadError(int downloadId, int code, String message) {
        this.downloadId = downloadId;
        this.code = code;
        this.message = message;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DownloadError{downloadId=" + downloadId + ", code=" + code + ", message=" + message + "}";
    }
}
