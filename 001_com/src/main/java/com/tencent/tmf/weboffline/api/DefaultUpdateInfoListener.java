/*
 * Reacts to pushed business ids by reporting them through the base class. Depending on the mode
 * given at construction, it then either ignores them or asks its own OfflineManager to check and
 * download, optionally only on Wi-Fi.
 */
package com.tencent.tmf.weboffline.api;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class DefaultUpdateInfoListener extends BaseUpdateInfoListener {
    private static final String TAG = "DefaultUpdateInfoListener";

    public static final int DOWNLOAD_IGNORE_ON_PUSH = 1; // 直接忽略
    public static final int DOWNLOAD_RIGHTNOW_ON_PUSH = 2; // 立即下载
    public static final int DOWNLOAD_ONLY_WIFI_ON_PUSH = 3; // 仅Wifi下载

    protected Context mContext;
    // 下载模式，用于控制收到推送时的逻辑
    private int mDownloadModeOnPush;
    protected OfflineManager mOfflineManager;
    protected Callback mCheckUpdateCallback;

    public DefaultUpdateInfoListener(Context context, int modeOnPush) {
        mContext = context;
        // Each listener gets a new OfflineManager, and progress goes to a callback that only logs.
        mOfflineManager = new OfflineManager(mContext);
        mCheckUpdateCallback = new DefaultCheckUpdateCallback();
        mDownloadModeOnPush = modeOnPush;
    }

    @Override
    public void onRecvUpdateInfo(List<String> bids) {
        // Reporting happens first, even when the mode ignores the push.
        super.onRecvUpdateInfo(bids);
        Log.i(TAG, "[ak_debug_push]onRecvUpdateInfo, downloadModeOnPush: " + mDownloadModeOnPush);
        if (mDownloadModeOnPush == DOWNLOAD_IGNORE_ON_PUSH) {
            // 这里直接忽略
        } else if (mDownloadModeOnPush == DOWNLOAD_ONLY_WIFI_ON_PUSH) {
            // 仅Wifi环境中才进行下载
            mOfflineManager.checkUpdateBizOnPush(mContext, bids, mCheckUpdateCallback, true);
        } else {
            // 立即进行下载
            mOfflineManager.checkUpdateBizOnPush(mContext, bids, mCheckUpdateCallback, false);
        }
    }
}
