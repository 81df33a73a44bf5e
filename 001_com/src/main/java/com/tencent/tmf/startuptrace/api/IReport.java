/*
 * Callback that StartUpTrace uses to send one named event with key-value properties.
 */
package com.tencent.tmf.startuptrace.api;

import android.content.Context;

import java.util.Properties;

public interface IReport {

    /*
     * 自定义事件
     */
    void trackCustomKVEvent(Context context, String eventId,
            Properties properties);

}
