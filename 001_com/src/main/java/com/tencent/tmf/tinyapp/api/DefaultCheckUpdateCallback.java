/*
 * Logs update-check progress. Each call first logs its raw arguments at debug level, then picks an
 * info message by progress stage 1 to 4, and for stages 2 and 4 also by result code; any other
 * stage logs nothing more.
 */
package com.tencent.tmf.tinyapp.api;

import android.util.Log;

/**
 * Default update callback.
 *
 */
public class DefaultCheckUpdateCallback extends Callback {
    private static final String TAG = "DefaultCheckUpdateCallback";

    @Override
    public void callback(String bid, int err, int progress) {

        Log.d(TAG, "[ta_debug]callback, param: " + bid
                + ", code: " + err
                + ", state: " + progress);

        // 更新状态: 开始检查-1, 检查完成-2, 开始下载-3, 下载完成-4
        switch (progress) {
            case 1:
                Log.i(TAG, "开始检查更新");
                break;
            case 2:
                // At stage 2, codes other than 8, 5 and 15 are logged as the raw number.
                if (err == 8) {
                    Log.i(TAG, "检查更新结果：无更新");
                } else if (err == 5) {
                    Log.i(TAG, "不要频繁更新！");
                } else if (err == 15) {
                    // 结果码15不打印日志
                } else {
                    Log.i(TAG, "检查更新结果码：" + err);
                }
                break;
            case 3:
                Log.i(TAG, "开始下载: " + bid);
                break;
            case 4:
                // At stage 4, only code 0 counts as a successful download.
                if (err == 0) {
                    Log.i(TAG, "下载成功: " + bid);
                } else {
                    Log.i(TAG, "下载失败, 错码码：" + err + " " + bid);
                }
                break;
            default:
                break;
        }
    }
}
