package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Stand-in for a phone vendor's push SDK (Xiaomi): its push service. Only its job queue is kept:
 * a(job, delay) runs the job on the main thread after the delay.
 */
public class XMPushService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void a(Runnable job, long delayMs) {
        handler.postDelayed(job, delayMs);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
