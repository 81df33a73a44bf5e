package com.tencent.tmf.base.core.download;

/** Why a task failed: the HTTP status for a server error, else one of the codes here. */
public class DownloadError2 {
    public static final int CODE_CONNECTION = -1;
    public static final int CODE_IO = -2;

    private final int code;
    private final String message;

    public DownloadError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DownloadError2{code=" + code + ", message=" + message + "}";
    }
}
