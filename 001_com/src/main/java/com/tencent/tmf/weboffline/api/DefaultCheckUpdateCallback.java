/*
 * Default progress callback that only writes log lines, choosing the message first by state and
 * then by result code.
 */
package com.tencent.tmf.weboffline.api;

import android.util.Log;

public class DefaultCheckUpdateCallback implements Callback {
    private static final String TAG = "DefaultCheckUpdateCallback";

    @Override
    public void callback(String bid, int code, int state) {
        Log.d(TAG, "[ak_debug_k]callback, param: " + bid + ", code: " + code + ", state: " + state);
        // State 1 starts a check and 2 ends it, while 3 starts a download and 4 ends one; any
        // other state logs only the debug line.
        switch (state) {
            case 1:
                Log.i(TAG, "开始检查更新");
                break;
            case 3:
                Log.i(TAG, "开始下载: " + bid);
                break;
            case 4:
                if (code == 0) {
                    Log.i(TAG, "下载成功: " + bid);
                } else {
                    Log.i(TAG, "下载失败, 错码码：" + code + " " + bid);
                }
                break;
            case 2:
                // With state 2, code 8 logs no update and 5 logs a too-frequent warning; code 15
                // is silent and any other code is logged raw.
                if (code == 8) {
                    Log.i(TAG, "检查更新结果：无更新");
                } else if (code == 5) {
                    Log.i(TAG, "不要频繁更新！");
                } else if (code == 15) {
                    // 结果码15不输出日志
                } else {
                    Log.i(TAG, "检查更新结果码：" + code);
                }
                break;
            default:
                break;
        }
    }
}
