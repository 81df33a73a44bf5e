/*
 * Wraps each task's doRun to time it and to track how many created tasks have not finished. It
 * logs runs over 20 ms and backlogs above 3.
 */
package shark;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 记录runnable执行耗时，以及等待执行的runnable数量，供日志排查分析
 */

public abstract class TimedRunnable implements Runnable {

    /**
     * Counts instances built but not yet finished running. The constructor adds one, and each run
     * removes one after doRun returns or throws.
     */
    private static AtomicInteger activeCount = new AtomicInteger();

    private String tag;

    public TimedRunnable(String tag) {
        this.tag = tag;
        activeCount.incrementAndGet();
    }

    public TimedRunnable() {
        this("");
    }

    @Override
    public void run() {
        long startTs = System.currentTimeMillis();
        try {
            doRun();
        } catch (RuntimeException | Error e) {
            // The count is decremented before rethrowing, so a failing task still leaves the
            // count. No timing log is written for a failing task.
            activeCount.decrementAndGet();
            throw e;
        }
        long doRunCost = System.currentTimeMillis() - startTs;
        if (doRunCost > 20) {
            SharkLog.i("BaseRunnable", "[shark_cost]doRun cost: " + doRunCost + " " + getClass().getName() + " " + tag);
        }
        // 仍在等待执行的任务数
        int waitingCount = activeCount.decrementAndGet();
        if (waitingCount > 3) {
            SharkLog.i("BaseRunnable", "[shark_cost]doRun waiting: " + waitingCount + " " + getClass().getName() + " " + tag);
        }
    }

    protected abstract void doRun();
}
