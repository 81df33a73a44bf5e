/*
 * Handler subclass that reads the clock around message enqueueing and dispatch but discards the
 * values, so it behaves like a plain Handler.
 */
package shark;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class TimedHandler extends Handler {
    /**
     * Binds to the calling thread's looper, which must already exist.
     */
    public TimedHandler() {
        super();
    }

    public TimedHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final boolean sendMessageAtTime(Message message, long uptimeMillis) {
        System.currentTimeMillis();
        boolean sent = super.sendMessageAtTime(message, uptimeMillis);
        System.currentTimeMillis();
        return sent;
    }

    @Override
    public final void dispatchMessage(Message message) {
        System.currentTimeMillis();
        super.dispatchMessage(message);
        System.currentTimeMillis();
    }
}
