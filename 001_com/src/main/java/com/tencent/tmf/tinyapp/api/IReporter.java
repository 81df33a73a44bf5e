package com.tencent.tmf.tinyapp.api;

import android.content.Context;

import java.util.Properties;

/**
 * 自定义上报接口.
 *
 */
public interface IReporter {
    /**
     * eventID.
     *
     * @param context context
     * @param eventID eventID
     * @param properties properties
     */
    public void trackCustomKVEvent(Context context, String eventID,
                                   Properties properties);

    /**
     * eventName.
     *
     * @param context context
     * @param durationMS 时长
     * @param eventName eventName
     * @param properties properties
     */
    public void trackCustomKVTimeIntervalEvent(Context context,
                                               int durationMS,
                                               String eventName,
                                               Properties properties);
}
