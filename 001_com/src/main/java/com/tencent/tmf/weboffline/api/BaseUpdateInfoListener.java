/*
 * Receives pushed lists of business ids and by default only reports their receipt; subclasses
 * override it to decide whether and when to update.
 */
package com.tencent.tmf.weboffline.api;

import java.util.List;
import java.util.Properties;

import shark.OfflineReporter;

/**
 * 处理收到的推送信息,如决定是否需要更新bizId以及什么时候更新
 */

public abstract class BaseUpdateInfoListener {
    public void onRecvUpdateInfo(List<String> bizIds) {
        // 上报收到推送
        for (String bizId : bizIds) {
            // One event is sent per id, so an empty list reports nothing.
            OfflineReporter reporter = OfflineReporter.getInstance();
            Properties properties = new Properties();
            properties.put("bid", bizId);
            reporter.trackCustomKVEvent(OfflineManager.sAppContext, "WO_RECV_UPDATE_CONCH", properties);
        }
    }
}
