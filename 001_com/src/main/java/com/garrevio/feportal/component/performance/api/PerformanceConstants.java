package com.garrevio.feportal.component.performance.api;

/**
 * Fixed reporting settings shared through this interface. Every field is implicitly public static
 * final.
 */
public interface PerformanceConstants {

    /**
     * 性能 App Key
     */
    String APP_KEY = "YOUR_APP_KEY";

    /**
     * 性能 App 版本
     */
    String APP_VERSION = "1.0.1";

    /**
     * 性能数据上报域名根地址
     */
    String REPORT_URL = "http://uat-tmf-qapm.example";


    String USER_ID = "notLogin";


}
