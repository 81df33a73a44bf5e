package com.tencent.tmf.tinyapp.api;

import java.util.Map;

/**
 * 回调.
 */
public abstract class TinyAppCallback {
    /**
     * 检查开始.
     */
    public abstract void onCheckStart();

    /**
     * 检查结束，返回成功失败列表.
     *
     * @param status 状态码
     * @param successList AppInfo
     * @param failerList AppInfo
     */
    public abstract void onCheckFinish(int status,
                                       Map<String, AppInfo> successList, Map<String, AppInfo> failerList);

    /**
     * 下载开始.
     *
     * @param businessId String
     */
    public abstract void onDownloadStart(String businessId);

    /**
     * 下载结束.
     *
     * @param status 状态码
     * @param msg 消息
     */
    public abstract void onDownloadFinish(int status, String msg);
}
