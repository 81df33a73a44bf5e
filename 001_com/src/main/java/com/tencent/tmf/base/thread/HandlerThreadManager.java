/*
 * Keeps one started ManagedHandlerThread per name in a static map, creating and starting a new one
 * on the first request or when the stored thread is no longer alive, so callers using the same
 * name share one looper thread. The class lock on getHandlerThread stops two callers from starting
 * duplicate threads for one name.
 */
package com.tencent.tmf.base.thread;

import android.os.Process;

import java.util.HashMap;
import java.util.Map;

public class HandlerThreadManager {


    private static Map<String, ManagedHandlerThread> handlerThreads = new HashMap<>();

    public synchronized static ManagedHandlerThread getHandlerThread(String name) {
        ManagedHandlerThread handlerThread = handlerThreads.get(name);
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new ManagedHandlerThread(name, getThreadPriority(name));
            handlerThread.start();
            handlerThreads.put(name, handlerThread);

        }
        return handlerThread;
    }

    /**
     * Names match ignoring case: "background_handlerthread" gets THREAD_PRIORITY_BACKGROUND,
     * "RealTime_HandlerThread" gets THREAD_PRIORITY_FOREGROUND, and every other name gets
     * THREAD_PRIORITY_DEFAULT.
     */
    private static int getThreadPriority(String name) {
        if ("BackGround_HandlerThread".equalsIgnoreCase(name)) {
            return Process.THREAD_PRIORITY_BACKGROUND;
        } else if ("Normal_HandlerThread".equalsIgnoreCase(name)) {
            return Process.THREAD_PRIORITY_DEFAULT;
        } else if ("RealTime_HandlerThread".equalsIgnoreCase(name)) {
            return Process.THREAD_PRIORITY_FOREGROUND;
        } else if ("Business_HandlerThread".equalsIgnoreCase(name)) {
            return Process.THREAD_PRIORITY_DEFAULT;
        } else if ("Download_HandlerThread".equalsIgnoreCase(name)) {
            return Process.THREAD_PRIORITY_DEFAULT;
        } else  {
            return Process.THREAD_PRIORITY_DEFAULT;
        }
    }
}
