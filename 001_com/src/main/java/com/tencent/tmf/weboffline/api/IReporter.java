/*
 * Sends custom key-value events; the interval variant also takes an interval in minutes.
 */
package com.tencent.tmf.weboffline.api;

import android.content.Context;

import java.util.Properties;

/**
 * 上报离线包日志
 */

public interface IReporter {
    void trackCustomKVEvent(Context context, String event, Properties properties);

    void trackCustomKVTimeIntervalEvent(Context context, int intervalInMin, String event, Properties properties);
}
