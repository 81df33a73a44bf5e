package com.tencent.tmf.statistics.impl.anr.detector;

/** An ANR: the main thread did not answer in time; the stack is the main thread's at that moment. */
public class AnrInfo extends Error {
    public AnrInfo(Thread thread, long blockedMillis) {
        super("ANR: " + thread.getName() + " blocked for " + blockedMillis + " ms");
        setStackTrace(thread.getStackTrace());
    }
}
