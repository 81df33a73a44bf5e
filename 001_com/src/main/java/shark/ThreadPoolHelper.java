/*
 * Process-wide singleton offering two places to run work: a worker pool for background tasks and a
 * Handler on the main looper for UI tasks. The pool is taken from OfflineManager.sConfig when one
 * is set there, and is otherwise a fixed pool of five threads. That choice is made once, on the
 * first getInstance call, so the config must be ready by then.
 */
package shark;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tmf.tinyapp.api.OfflineManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolHelper implements MainThreadPoster {
    private static volatile ThreadPoolHelper instance;
    private ExecutorService threadPool;
    private Handler mainHandler;

    private ThreadPoolHelper() {

        // sConfig must already be non-null here, or construction throws.
        if(OfflineManager.sConfig.threadPool != null){
            threadPool = OfflineManager.sConfig.threadPool;
        }else {
            threadPool = Executors.newFixedThreadPool(5);
        }
        // Tasks posted through this handler run on the main thread after the message it is
        // currently handling.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ThreadPoolHelper getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolHelper.class) {
                if (instance == null) {
                    // The private constructor runs at most once, inside the lock.
                    instance = new ThreadPoolHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public final void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Identical to postToMainThread, for callers that do not go through the interface.
     */
    public final void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * runOnWorker and runOnIoThread both submit to the same pool and behave the same.
     */
    public final void runOnWorker(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public final void runOnIoThread(Runnable runnable) {
        threadPool.execute(runnable);
    }

}
