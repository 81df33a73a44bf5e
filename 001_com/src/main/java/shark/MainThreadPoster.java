/*
 * Abstraction for handing a task to the Android main thread to run later.
 */
package shark;

public interface MainThreadPoster {
    void postToMainThread(Runnable runnable);
}
