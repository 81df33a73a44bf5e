package shark;

/**
 * A task whose failure is logged instead of ending the thread that runs it.
 */
public abstract class SafeTask implements Runnable {

    public abstract void runSafely();

    @Override
    public final void run() {
        try {
            runSafely();
        } catch (Throwable t) {
            Logger3.f("SafeTask", "[shark_e]task failed: " + t, t);
        }
    }
}
