package com.garrevio.feportal.component.performance.api;

/**
 * Each setter returns the builder type so calls can be chained. build() then yields the
 * ITMFPerformanceProperty holding the values that were set.
 */
public interface ITMFPerformancePropertyBuilder {


    /**
     * 设置 App Key
     *
     * @param appKey App Key
     * @return ITMFPerformancePropertyBuilder
     */
    ITMFPerformancePropertyBuilder setAppKey(String appKey);


    /**
     * 设置用户 ID
     *
     * @param userId 用户 ID
     * @return ITMFPerformancePropertyBuilder
     */
    ITMFPerformancePropertyBuilder setUserId(String userId);


    /**
     * 设置设备 ID
     *
     * @param deviceId 设备 ID
     * @return ITMFPerformancePropertyBuilder
     */
    ITMFPerformancePropertyBuilder setDeviceId(String deviceId);


    /**
     * 设置 App 版本
     *
     * @param appVersion App 版本
     * @return ITMFPerformancePropertyBuilder
     */
    ITMFPerformancePropertyBuilder setAppVersion(String appVersion);


    /**
     * 设置 域名根地址
     *
     * @param keyHost 域名根地址
     * @return ITMFPerformancePropertyBuilder
     */
    ITMFPerformancePropertyBuilder setKeyHost(String keyHost);

    /**
     * 设置 接口事件的 ID
     *
     * @param symbolId 接口事件的 ID
     * @return ITMFPerformancePropertyBuilder
     */
    ITMFPerformancePropertyBuilder setSymbolId(String symbolId);

    /**
     * 构造 ITMFPerformanceProperty
     *
     * @return ITMFPerformanceProperty
     */
    ITMFPerformanceProperty build();


}
