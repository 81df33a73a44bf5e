/*
 * Error codes for downloads, plus factories for the three errors raised before any transfer
 * starts. Each factory passes download id 0 because no task exists yet at that point.
 */
package com.tencent.tmf.base.api.downloader;

import com.tencent.tmf.base.api.downloader.entity.DownloadError;

public class DownloadCode {
    /**
     * All codes are distinct negative values; CODE_NO_NETWORK is listed out of numeric order, so
     * code should not assume the values run in sequence.
     */
    public static final int CODE_DOWNLOAD_IOEXCEPTION = -100001;
    public static final int CODE_DOWNLOAD_EXCEPTION = -100002;
    public static final int CODE_DOWNLOAD_CANCEL = -100003;
    public static final int CODE_NO_NETWORK = -100006;
    public static final int CODE_PARAM_ERROR = -100004;
    public static final int CODE_DOWNLOAD_DIR_CREATE_FAIL = -100005;

    public static DownloadError createNoNetworkError() {
        return new DownloadError(0, CODE_NO_NETWORK, "无网络");
    }

    public static DownloadError createParamError() {
        return new DownloadError(0, CODE_PARAM_ERROR, "下载参数错误");
    }

    public static DownloadError createDownloadDirCreateFail() {
        return new DownloadError(0, CODE_DOWNLOAD_DIR_CREATE_FAIL, "下载目录创建失败");
    }
}
