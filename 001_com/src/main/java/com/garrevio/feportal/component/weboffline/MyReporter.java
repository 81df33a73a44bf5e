/*
 * Both tracking callbacks have empty bodies, so the custom and timed events handed in by the web
 * offline component go nowhere.
 */
package com.garrevio.feportal.component.weboffline;

import android.content.Context;

import com.tencent.tmf.weboffline.api.IReporter;

import java.util.Properties;

/**
 * 上报接口的空实现，不做任何上报
 */
public class MyReporter implements IReporter {
    public static final String TAG = "MyReporter";

    @Override
    public void trackCustomKVEvent(Context context, String eventname, Properties params) {
    }

    @Override
    public void trackCustomKVTimeIntervalEvent(Context context, int time, String eventname, Properties params) {
    }
}
