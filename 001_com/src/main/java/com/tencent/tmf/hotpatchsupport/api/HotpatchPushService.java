/*
 * Turns a config into a service: with throws on a null config, and the constructor passes the
 * config to HotpatchUpgradeManager.getInstance and keeps the manager it returns.
 */
package com.tencent.tmf.hotpatchsupport.api;

import shark.HotpatchUpgradeManager;

public class HotpatchPushService {

    private HotpatchUpgradeManager mHotpatchPushImpl;

    public static HotpatchPushService with(HotpatchPushConfig hotpatchPushConfig) {
        if (hotpatchPushConfig == null) {
            throw new RuntimeException("HotpatchPushConfig can not be null");
        }
        return new HotpatchPushService(hotpatchPushConfig);
    }

    private HotpatchPushService(HotpatchPushConfig hotpatchPushConfig) {
        mHotpatchPushImpl = HotpatchUpgradeManager.getInstance(hotpatchPushConfig);
    }
}
