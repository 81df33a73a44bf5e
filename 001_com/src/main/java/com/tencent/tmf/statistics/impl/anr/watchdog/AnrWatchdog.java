package com.tencent.tmf.statistics.impl.anr.watchdog;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A daemon thread that posts a tick to the main thread every interval; when the tick has not run
 * by the next check, the main thread is blocked and each listener hears of it (once per block).
 */
public class AnrWatchdog extends Thread {
    public static final long INTERVAL_MS = 5000;

    public interface Listener {
        void onBlocked(Thread mainThread, long blockedMillis);
    }

    private static final AnrWatchdog INSTANCE = new AnrWatchdog();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private volatile boolean ticked;

    private AnrWatchdog() {
        super("tmf-stat-anr-watchdog");
        setDaemon(true);
    }

    public static AnrWatchdog getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void start() {
        if (getState() == State.NEW) {
            super.start();
        }
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        boolean reported = false;
        while (!isInterrupted()) {
            ticked = false;
            main.post(new Runnable() {
                @Override
                public void run() {
                    ticked = true;
                }
            });
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (ticked) {
                reported = false;
            } else if (!reported) {
                reported = true;
                for (Listener l : listeners) {
                    l.onBlocked(Looper.getMainLooper().getThread(), INTERVAL_MS);
                }
            }
        }
    }
}
