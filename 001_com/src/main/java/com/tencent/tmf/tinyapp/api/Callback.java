package com.tencent.tmf.tinyapp.api;

import java.util.Map;

/**
 * Base update callback.
 *
 */
public class Callback {
    /**
     * Callback.
     *
     * @param bid bid
     * @param status 错误码
     * @param progress 状态: 开始检查-1, 检查完成-2, 开始下载-3, 下载完成-4
     */
    public void callback(String bid, int status, int progress) {}

    /**
     * 检查完成.
     *
     * @param status 状态码
     * @param availableBiz 可用业务，key为biz id，value为biz info(包含biz name和biz icon)
     * @param unavailableBiz 不可用业务，key为biz id，value为biz info(包含biz name和biz icon)
     */
    public void onCheckFinish(int status, Map<String, AppInfo> availableBiz,
                              Map<String, AppInfo> unavailableBiz) {
    }
}
