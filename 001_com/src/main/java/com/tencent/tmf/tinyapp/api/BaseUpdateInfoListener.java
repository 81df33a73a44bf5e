/*
 * Reports a TA_RECV_UPDATE_CONCH event for each pushed business id through the shared offline
 * reporter, using OfflineManager.sAppContext; subclasses call super to keep this reporting.
 */
package com.tencent.tmf.tinyapp.api;

import java.util.List;
import java.util.Properties;

import shark.OfflineReporter2;

/**
 * 收到更新信息的抽象类.
 *
 */
public abstract class BaseUpdateInfoListener {
    /**
     * 收到更新信息.
     *
     * @param bids bid
     */
    public void onRecvUpdateInfo(List<String> bids) {
        // A null list throws NullPointerException, and an empty list reports nothing.
        for (String bid : bids) {
            OfflineReporter2 reporter = OfflineReporter2.getInstance();
            Properties properties = new Properties();
            properties.put("bid", bid);
            reporter.trackCustomKVEvent(OfflineManager.sAppContext, "TA_RECV_UPDATE_CONCH", properties);
        }
    }
}
