package shark;

import android.os.Bundle;

/**
 * Hands events (what, data) of a long-running job, e.g. a download's failure (1) or progress
 * (2), to the listener set on it.
 */
public class BundleDispatcher {
    public interface Listener {
        void onMessage(int what, Bundle data);
    }

    private volatile Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected final void dispatchMessage(int what, Bundle data) {
        Listener l = listener;
        if (l != null) {
            l.onMessage(what, data);
        }
    }
}
