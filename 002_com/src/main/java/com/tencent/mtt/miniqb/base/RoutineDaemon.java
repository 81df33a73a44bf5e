package com.tencent.mtt.miniqb.base;

import android.os.Handler;
import android.os.HandlerThread;

/** One background thread for the mini browser's routine work (stats, logins, boot tasks), run in order. */
public class RoutineDaemon {
    private static RoutineDaemon sInstance;
    private final Handler mHandler;

    private RoutineDaemon() {
        HandlerThread thread = new HandlerThread("miniqb-routine");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public static synchronized RoutineDaemon getInstance() {
        if (sInstance == null) {
            sInstance = new RoutineDaemon();
        }
        return sInstance;
    }

    public void post(Runnable r) {
        if (r != null) {
            mHandler.post(r);
        }
    }
}
