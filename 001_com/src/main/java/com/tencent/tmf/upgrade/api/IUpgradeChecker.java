/*
 * Defines the upgrade-check contract: a cancellable manual check, a local check and listener
 * registration, with callbacks receiving an integer result code and an UpgradeInfo.
 */
package com.tencent.tmf.upgrade.api;

public interface IUpgradeChecker {

    int HAS_NEW_VERSION = 1;

    int NO_NEW_VERSION = 2;

    int NETWORK_ERROR = 3;

    /**
     * 主动触发一次手动升级检查
     *
     * @param callback 监听升级检查结果
     */
    void manualCheckUpgrade(UpgradeCheckCallback callback);

    /**
     * 取消手动升级检查
     */
    void cancelManualUpgradeChecker();

    /**
     * 本地一次升级检查
     *
     * @param callback 监听检查结果
     */
    void localUpgradeCheck(UpgradeCheckCallback callback);

    /**
     * 注册升级检查的监听
     *
     * @param listener 升级监听
     */
    void registerUpgradeCheck(UpgradeCheckListener listener);

    public interface UpgradeCheckCallback {

        void onResult(final int result, final UpgradeInfo info);
    }

    public interface UpgradeCheckListener {

        void onUpgrade(final UpgradeInfo info);
    }
}
