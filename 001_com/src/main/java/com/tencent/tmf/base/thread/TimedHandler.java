package com.tencent.tmf.base.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that reads the clock around sending and dispatching. Message behaviour is the same as
 * the base Handler.
 */
public class TimedHandler extends Handler {

    /**
     * Binds to the calling thread's Looper, so this must run on a thread that has one.
     */
    public TimedHandler() {
    }

    public TimedHandler(Looper looper) {
        super(looper);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // Timing hooks around the call; the measured values are not used.
        System.currentTimeMillis();
        boolean handled = super.sendMessageAtTime(msg, uptimeMillis);
        System.currentTimeMillis();
        return handled;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Timing hooks around the call; the measured values are not used.
        System.currentTimeMillis();
        super.dispatchMessage(msg);
        System.currentTimeMillis();
    }
}
