/*
 * Handles pushed update notices by first reporting each id through the base class, then asking its
 * own OfflineManager to check and download those ids, with progress logged by
 * DefaultCheckUpdateCallback.
 */
package com.tencent.tmf.tinyapp.api;

import android.content.Context;

import java.util.List;

/**
 * 收到更新信息的默认实现.
 *
 */
public class DefaultUpdateInfoListener extends BaseUpdateInfoListener {
    private static final String TAG = "DefaultUpdateInfoListener";

    protected Context mContext;
    protected OfflineManager mOfflineManager;
    protected Callback mCheckUpdateCallback;

    public DefaultUpdateInfoListener(Context context) {
        this.mContext = context;
        mOfflineManager = new OfflineManager(mContext);
        mCheckUpdateCallback = new DefaultCheckUpdateCallback();
    }

    @Override
    public void onRecvUpdateInfo(List<String> bids) {
        super.onRecvUpdateInfo(bids);
        // WiFi-only downloading follows the shared configuration, so OfflineManager.sConfig must
        // be set before a push arrives.
        mOfflineManager.checkUpdateBizOnPush(mContext, bids,
                mCheckUpdateCallback, OfflineManager.sConfig.autoDownloadOnlyInWiFi);
    }
}
