/*
 * HandlerThread that accepts tasks directly and creates its TimedHandler lazily on the first post.
 */
package shark;

import android.os.HandlerThread;

public final class PostingHandlerThread extends HandlerThread {
    private TimedHandler handler;

    public PostingHandlerThread(String name, int priority) {
        super(name, priority);
    }

    /**
     * Synchronized so concurrent first calls create just one handler. start() must come first,
     * because getLooper gives null for a thread that is not alive.
     */
    public final synchronized void postTask(final Runnable runnable) {
        if (null == handler) {
            handler = new TimedHandler(getLooper());
        }
        handler.post(runnable);
    }
}
