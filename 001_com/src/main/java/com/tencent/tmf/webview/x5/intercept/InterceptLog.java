package com.tencent.tmf.webview.x5.intercept;

import android.util.Log;

/** Log of the URL-connection interception. */
class InterceptLog {
    private static final String TAG = "TMFIntercept";

    static void e(String msg) {
        Log.e(TAG, msg);
    }
}
