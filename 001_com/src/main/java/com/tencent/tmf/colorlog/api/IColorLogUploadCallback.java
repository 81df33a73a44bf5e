package com.tencent.tmf.colorlog.api;

/**
 * Description: 上传回调
 */

public interface IColorLogUploadCallback {
    //无错误
    int ERR_NONE = 0;
    //时间为空
    int ERR_EMPTY_UPLOAD_DATE = -1001;
    //与时间匹配无文件
    int ERR_MATCH_NO_FILE = -1002;
    //上传失败
    int ERR_UPLOAD_FAILED = -1003;

    /**
     * The result is ERR_NONE on success, or one of the negative codes above.
     */
    void onUploadResult(int result);
}
