package com.garrevio.feportal.component.performance.api;

/**
 * Read-only values for performance reporting, as produced by
 * ITMFPerformancePropertyBuilder.build().
 */
public interface ITMFPerformanceProperty {

    /**
     * 获取App Key
     *
     * @return App Key
     */
    String getAppKey();

    /**
     * 获取用户 ID
     *
     * @return 用户 ID
     */
    String getUserId();

    /**
     * 获取设备 ID
     *
     * @return 设备 ID
     */
    String getDeviceId();

    /**
     * 获取 App 版本
     *
     * @return App 版本
     */
    String getAppVersion();

    /**
     * 获取数据上报的域名根地址
     *
     * @return 域名根地址
     */
    String getKeyHost();

    /**
     * 获取接口事件的 ID
     *
     * @return 接口事件的 ID
     */
    String getSymbolId();


}
