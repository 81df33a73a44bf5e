package shark;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where the offline-package work runs: a worker pool, the UI thread, and named handler threads.
 */
public final class TaskDispatcher {
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();
    private static final Map<String, HandlerThread> THREADS = new HashMap<String, HandlerThread>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final Handler ui = new Handler(Looper.getMainLooper());

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    public void postToWorker(Runnable task) {
        workers.execute(task);
    }

    public void execute(Runnable task) {
        workers.execute(task);
    }

    public void postToUiThread(Runnable task) {
        ui.post(task);
    }

    /** The started handler thread of that name (one per name). */
    public static synchronized HandlerThread getHandlerThread(String name) {
        HandlerThread thread = THREADS.get(name);
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread(name);
            thread.start();
            THREADS.put(name, thread);
        }
        return thread;
    }

    public static Handler getHandler(String name) {
        return new Handler(getHandlerThread(name).getLooper());
    }
}
