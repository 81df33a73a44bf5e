/*
 * Gathers the gateway client's threads in one place. General tasks, urgent tasks and free handler
 * threads are delegated to the pool that SharkGlobals returns. Cached pools of daemon threads with
 * numbered names are built here. A single handler thread is started on first use, and its looper
 * is shared by every caller of getLooper.
 */
package shark;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the gateway client: tasks go to the app's ISharkThreadPool (SharkGlobals); handler
 * threads and named executors are made here; one shared looper serves timers.
 */
public final class ThreadPoolUtil {
    /**
     * Volatile so the double-checked locking in getLooper hands other threads a fully set looper.
     */
    private static volatile Looper sharedLooper;

    private ThreadPoolUtil() {
    }

    public static void addTask(Runnable task, String name) {
        SharkGlobals.getSharkThreadPool().addTask(task, name);
    }

    public static void addUrgentTask(Runnable task, String name) {
        SharkGlobals.getSharkThreadPool().addUrgentTask(task, name);
    }

    public static HandlerThread newFreeHandlerThread(String name, int priority) {
        return SharkGlobals.getSharkThreadPool().newFreeHandlerThread(name, priority);
    }

    /** A cached pool of daemon threads named name-N. */
    public static ExecutorService newThreadPool(final String name) {
        // One counter per pool, so each pool numbers its own threads from 1: with name "net", the
        // threads are "net-1", "net-2" and so on.
        final AtomicInteger count = new AtomicInteger();
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM from exiting.
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static Looper getLooper() {
        if (sharedLooper == null) {
            synchronized (ThreadPoolUtil.class) {
                if (sharedLooper == null) {
                    // Created at most once; after that, callers get the same looper without taking
                    // the lock.
                    HandlerThread thread = newFreeHandlerThread("Shark-Shared-Looper", 0);
                    thread.start();
                    sharedLooper = thread.getLooper();
                }
            }
        }
        return sharedLooper;
    }
}
