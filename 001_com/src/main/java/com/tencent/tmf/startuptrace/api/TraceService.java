package com.tencent.tmf.startuptrace.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that other apps start (or bind) to open this app; each start is handed to doOnStart,
 * each bind to doOnBind. It stops itself after a start.
 */
public abstract class TraceService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        doOnStart(intent, startId);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return doOnBind(intent);
    }

    public void doOnStart(Intent intent, int startId) {
    }

    public abstract IBinder doOnBind(Intent intent);
}
