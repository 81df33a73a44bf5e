/*
 * Offline configuration under a tiny-app name, passing every builder setting through OfflineConfig
 * unchanged.
 */
package com.tencent.tmf.tinyapp.api;

/**
 * 配置类，参数在OfflineConfig初始化.
 *
 */
public class TinyAppConfig extends OfflineConfig {
    /**
     * Constructor.
     *
     * @param configBuilder 配置参数
     */
    public TinyAppConfig(Builder configBuilder) {
        super(configBuilder);
    }
}
