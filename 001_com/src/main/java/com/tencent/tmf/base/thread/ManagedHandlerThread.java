/*
 * A HandlerThread that creates its TimedHandler lazily on the first post or postDelayed, under the
 * instance lock so only one handler is made; the thread has to be started first, as
 * HandlerThreadManager does, for getLooper to return a looper.
 */
package com.tencent.tmf.base.thread;

import android.os.HandlerThread;

public class ManagedHandlerThread extends HandlerThread {

    private TimedHandler handler;

    public ManagedHandlerThread(String name, int priority) {
        super(name, priority);
    }

    public  synchronized void post(Runnable r) {
        if (handler  == null) {
            handler = new TimedHandler(getLooper());
        }
        handler.post(r);
    }

    public synchronized void postDelayed(Runnable r, long delayMillis) {
        if (handler == null) {
            handler = new TimedHandler(getLooper());
        }
        handler.postDelayed(r, delayMillis);
    }
}
