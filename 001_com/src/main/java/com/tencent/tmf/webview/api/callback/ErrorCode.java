/*
 * Integer result codes set on callbacks sent to the page; the failure code is used when no handler
 * accepts a call.
 */
package com.tencent.tmf.webview.api.callback;

public class ErrorCode {
    /**
     * 成功回调错误码
     */
    public static final int ERROR_NONE = 0;
    /**
     * 失败回调错误码
     */
    public static final int ERROR_FAIL = 1;
    /**
     * 取消回调错误码
     */
    public static final int ERROR_CANCEL = -1;
    /**
     * 业务错误码
     */
    public static final int ERROR_BUSINESS = 2;
}
