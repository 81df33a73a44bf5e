/*
 * Error event of type 6, built by one constructor call that fills every field; putValues writes
 * the fields under the keys 60 to 66 in the same order as the constructor parameters, from errAttr
 * to stack.
 */
package com.tencent.tmf.statistics.impl.event;

import java.util.Map;

/** An error (errAttr 2: ANR) with its process, thread and stack. */
public class EtError extends Et {
    public int errAttr;
    public String process;
    public int pid;
    public long tid;
    public String threadName;
    public int threadPriority;
    public String stack;

    public EtError(int errAttr, String process, int pid, long tid, String threadName, int threadPriority, String stack) {
        this.errAttr = errAttr;
        this.process = process;
        this.pid = pid;
        this.tid = tid;
        this.threadName = threadName;
        this.threadPriority = threadPriority;
        this.stack = stack;
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    protected void putValues(Map<Integer, String> values) {
        // Keys share one space across the event types (20s page view, 30s custom, 40s user id, 50
        // display), so error fields use the 60s.
        put(values, 60, errAttr);
        put(values, 61, process);
        put(values, 62, pid);
        put(values, 63, tid);
        put(values, 64, threadName);
        put(values, 65, threadPriority);
        put(values, 66, stack);
    }
}
