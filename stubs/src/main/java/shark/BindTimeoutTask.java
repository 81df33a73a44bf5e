package shark;

/**
 * Stand-in for a phone vendor's push SDK (Xiaomi): the job its service runs after a bind state
 * change. That vendor's connection is never bound here, so there is no pending bind to time out.
 */
public class BindTimeoutTask implements Runnable {
    final BindStateListener listener;
    final int jobId;

    public BindTimeoutTask(BindStateListener listener, int jobId) {
        this.listener = listener;
        this.jobId = jobId;
    }

    @Override
    public void run() {
    }
}
