package shark;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Stand-in for a phone vendor's push SDK (Xiaomi): runs its tasks one at a time after a delay. */
public class TaskScheduler2 {
    private final ScheduledExecutorService executor;

    public TaskScheduler2(final boolean daemon) {
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "TaskScheduler2");
                thread.setDaemon(daemon);
                return thread;
            }
        });
    }

    public void schedule(Task2 task, long delayMs) {
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public abstract static class Task2 implements Runnable {
        public abstract void flush();

        @Override
        public final void run() {
            flush();
        }
    }
}
