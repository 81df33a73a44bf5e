package com.tencent.tmf.webview.x5.intercept;

/** Debug switches of the URL-connection interception: both off unless a host turns them on. */
class InterceptConfig {
    private static volatile boolean sPrintImplicitInterceptInfoForTest = false;
    private static volatile boolean sPrintInterceptExceptionStackTrace = false;

    static boolean getPrintImplicitInterceptInfoForTest() {
        return sPrintImplicitInterceptInfoForTest;
    }

    static boolean getPrintInterceptExceptionStackTrace() {
        return sPrintInterceptExceptionStackTrace;
    }
}
