package com.tencent.tmf.webview.api.report;

import android.content.Context;

import java.util.Properties;

public interface IWebContainerReporter {

    /**
     * UV统计：统计网页页面
     */
    void trackBeginPage(String page);

    /**
     * 设置当前用户的唯一标示
     *
     * @param customUserId 用户的唯一标示
     */
    void setCustomUserId(String customUserId);

    /**
     * 用于统计自定义事件信息
     *
     * @param context         上下文
     * @param eventID         事件ID
     * @param properties      事件属性
     */
    void trackCustomKVEvent(Context context, String eventID, Properties properties);

    /**
     * 在一定时间间隔内区分唯一用户的自定义事件
     *
     * @param context         上下文
     * @param interval        时间间隔
     * @param eventID         事件ID
     * @param properties      事件属性
     */
    int trackCustomKVTimeIntervalEvent(Context context, int interval, String eventID, Properties properties);
}
