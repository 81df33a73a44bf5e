/*
 * Service that, on start, runs the parent's start handling, then passes the intent and application
 * context to StartUpTraceHelper to report the launch source; binding returns null.
 */
package com.tencent.tmf.startuptrace.api;

import android.content.Intent;
import android.os.IBinder;

import com.tencent.tmf.startuptrace.impl.StartUpTraceHelper;

public class BaseTraceService extends TraceService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void doOnStart(Intent intent, int startId) {
        super.doOnStart(intent, startId);

        StartUpTraceHelper.reportSourceFromIntent(getApplicationContext(), intent);
    }

    @Override
    public IBinder doOnBind(Intent intent) {
        return null;
    }
}
